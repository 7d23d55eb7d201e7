package com.melranor.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder
import com.melranor.custom_views.navigation.BottomNavigationControlInterface
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's screens: inflates getLayoutRes() (binding ButterKnife views) and, when shown,
 * puts its title, up arrow and bottom navigation visibility on the host activity.
 */
abstract class InjectAbstractFragment : Fragment() {

    @JvmField
    protected val compositeDisposable = CompositeDisposable()

    private var unbinder: Unbinder? = null

    abstract fun getLayoutRes(): Int

    open fun getTitle(): String? = null

    protected open fun showHomeInToolbar(): Boolean = false

    protected open fun hideBottomNavigationView(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false).also { unbinder = ButterKnife.bind(this, it) }

    override fun onResume() {
        super.onResume()
        changeTitle()
        (activity as? BottomNavigationControlInterface)?.let {
            if (hideBottomNavigationView()) it.hideBottomMenu() else it.showBottomMenu()
        }
    }

    fun changeTitle() {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            title = this@InjectAbstractFragment.getTitle()
            setDisplayHomeAsUpEnabled(showHomeInToolbar())
        }
    }

    override fun onDestroyView() {
        unbinder?.unbind()
        unbinder = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
