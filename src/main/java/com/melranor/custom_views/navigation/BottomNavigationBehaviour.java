/*
 * Coordinator behaviour for the bottom navigation bar. It hides and shows the bar on scroll only
 * when the scrolling list is long enough, anchors snackbars above the bar, and lets callers slide
 * the bar in or out. isScroll both makes that decision and adjusts the list's bottom padding:
 * short lists get padding equal to the bar's height so their last items stay clear of it, and long
 * lists give that padding back. setChild must be called before show and hide have any effect.
 */
package com.melranor.custom_views.navigation;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

public class BottomNavigationBehaviour extends HideBottomViewOnScrollBehavior<BottomNavigationView> {
	private BottomNavigationView view;

	/**
	 * Lists with more than this many adapter items let scrolling hide the bar; lists with 9 or
	 * fewer keep it in place.
	 */
	private final static int SCROLL_CHILD_COUNT = 9;

	@Override
	public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull BottomNavigationView bottomNavView, @NonNull View dependency) {
		// Snackbars are re-anchored each time the coordinator checks dependencies, so they sit on
		// top of the bar instead of covering it.
		if (dependency instanceof Snackbar.SnackbarLayout) {
			updateSnackbar(bottomNavView, (Snackbar.SnackbarLayout) dependency);
		}
		return super.layoutDependsOn(parent, bottomNavView, dependency);
	}

	@Override
	public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

		if(isScroll(target, child)) {
			super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		}
	}

	@Override
	public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

		if(isScroll(target, child)) {
			super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
		}
	}

	public void setChild(BottomNavigationView view) {
		this.view = view;
	}

	public void show() {
		if (view != null) slideUp(view);
	}

	public void hide() {
		if (view != null) slideDown(view);
	}

	// SnackBar положение
	private void updateSnackbar(View bottomNavView, Snackbar.SnackbarLayout snackbarLayout) {
		if (snackbarLayout.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
			CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarLayout.getLayoutParams();
			params.setAnchorId(bottomNavView.getId());
			params.anchorGravity = Gravity.TOP;
			params.gravity = Gravity.TOP;
			snackbarLayout.setLayoutParams(params);
		}
	}

	private boolean isScroll(View target, View child) {
		if (target instanceof RecyclerView){
			RecyclerView.Adapter adapter = ((RecyclerView) target).getAdapter();
			if (adapter != null) {
				if (adapter.getItemCount() > SCROLL_CHILD_COUNT) {
					// For example, a padding of 56 with a 56-pixel bar becomes 0, while a padding
					// of 20 would go negative and is left unchanged.
					int paddingBottom = target.getPaddingBottom() - child.getHeight();
					if (paddingBottom >= 0) {
						target.setPadding(target.getPaddingLeft(), target.getPaddingTop(), target.getPaddingRight(), paddingBottom);
					}
					return true;
				} else {
					int paddingBottom = target.getPaddingBottom();
					// Padding is added only while it is below the bar height (for example 0
					// becomes 56), so repeated scroll events do not stack it.
					if (paddingBottom < child.getHeight()) {
						target.setPadding(target.getPaddingLeft(), target.getPaddingTop(), target.getPaddingRight(), paddingBottom + child.getHeight());
					}
					return false;
				}
			}
		}
		// Targets that are not RecyclerViews, and lists with no adapter, always allow the
		// hide-on-scroll behaviour.
		return true;
	}
}
