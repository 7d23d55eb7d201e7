/*
 * Connects FavouritesFragment's six view fields to views looked up by id under a given root view,
 * and later clears them. The constructor resolves each id with findRequiredViewAsType, which
 * throws if a view is missing or has the wrong type. unbind nulls the same six fields and may be
 * called only once per binding.
 */
package com.melranor.screens.favourites;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melranor7589.app.R;

public class FavouritesFragment_ViewBinding implements Unbinder {
  private FavouritesFragment target;

  @UiThread
  public FavouritesFragment_ViewBinding(FavouritesFragment target, View source) {
    this.target = target;

    // The quoted field name is used only in the exception message when the id is missing or the
    // view has the wrong type.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTV'", TextView.class);
    target.infoTV = Utils.findRequiredViewAsType(source, R.id.info_text_view, "field 'infoTV'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.products, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.catalogButton = Utils.findRequiredViewAsType(source, R.id.catalog_button, "field 'catalogButton'", Button.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.fav_image_view, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouritesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind call hits the check above and
    // throws.
    this.target = null;

    target.titleTV = null;
    target.infoTV = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.catalogButton = null;
    target.imageView = null;
  }
}
