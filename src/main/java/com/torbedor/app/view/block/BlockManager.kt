/*
 * Builds or adopts a block's root view, records which Fragment, Activity or bare Context hosts it,
 * and hooks it into that host's lifecycle. createView and bindView both end in initBlock.
 * initBlock sets the content and parent views, tags the root view with this manager, calls
 * attachBlock and then attachLifecycleFragment. attachLifecycleFragment finds or adds one headless
 * LifecycleFragment per FragmentManager and registers this manager with it. That fragment then
 * drives the lifecycle overrides below, which record a State, and it carries activity results
 * back.
 */
package com.torbedor.app.view.block

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import tracing.BlockTrace
import java.util.concurrent.Executor

/**
 * 限制条件
 * 1.xml 只能有一个根布局
 * 2.可通过 getActivity 获得宿主 Activity
 * 3.可通过 getHostFragment 获得宿主 Fragment
 * 5.只支持一个 根view
 */
class BlockManager : BlockGroup {

    /**
     * Last lifecycle step seen: Idle until createBlock runs, and Destroy after onDetach.
     */
    private var state: LifecycleFragment.State = LifecycleFragment.State.Idle
    /**
     * Helper fragment this manager registered with; it stays null until attachLifecycleFragment
     * finds a FragmentManager.
     */
    private var lifecycleFragment: LifecycleFragment? = null


    private var hostFragment: Fragment? = null
    /**
     * Set directly by the activity constructors, or filled lazily from hostFragment in
     * getActivity.
     */
    private var hostActivity: FragmentActivity? = null

    /**
     * The Intent is copied only when the fragment is already attached to an activity, but
     * arguments are copied either way. A fragment built before attach therefore yields params with
     * arguments and no intent.
     */
    constructor(fragment: Fragment) {
        this.hostFragment = fragment
        attachContext(fragment.context)
        setParams(BlockParams())
        if (hostFragment?.activity != null) {
            params?.setIntent(hostFragment?.activity?.intent)
        }
        params?.setArguments(hostFragment?.arguments)

    }

    /**
     * A null activity is accepted; then the context is null and resolveFragmentManager returns
     * null.
     */
    constructor(activity: FragmentActivity?) {
        this.hostActivity = activity
        attachContext(activity)
        setParams(BlockParams())
        params?.setIntent(hostActivity?.intent)
    }


    /**
     * Takes the other manager's hosts and context, and passes its params object to setParams
     * instead of a fresh BlockParams.
     */
    constructor(manager: BlockManager) {
        this.hostFragment = manager.getHostFragment()
        this.hostActivity = manager.getActivity()
        this.attachContext(manager.getContext())
        setParams(manager.params)
    }

    /**
     * No host fragment or activity is set, so attachLifecycleFragment registers nothing and
     * startActivityForResult does nothing.
     */
    constructor(context: Context) {
        attachContext(context)
        setParams(BlockParams())
    }


    /**
     * Each argument is added to params in call order; params!! throws if setParams never received
     * a value.
     */
    fun sendPayload(vararg payload: Any) {
        payload.forEach {
            params!!.addPayload(it)
        }
    }

    protected override val isRecyclable: Boolean
        protected get() = false

    fun setExecutor(executor: Executor?) {}
    /**
     * The tag set here is what View.getBlockManager reads back.
     */
    private fun tagView(view: View?) {
        view?.tag = this
    }

    /**
     * Runs synchronously: the supplier's value goes straight to the consumer on the calling
     * thread.
     */
    fun consumeView(supplier: ValueSupplier<View>, consumer: ValueConsumer<View>) {
        consumer.accept(supplier.call())
    }

    /**
     * 创建构建 Block
     * @param layoutResId 创建的xml布局文件
     */
    fun createView(layoutResId: Int): View? {
        // Reuse path: once a content view exists, layoutResId is ignored. The view is removed from
        // its old parent so the caller can add it again, since a View that has a parent cannot be
        // added to another. The lifecycle fragment is then looked up again for the current
        // FragmentManager.
        if (getContentView() != null) {
            val parent = getContentView()!!.parent
            if (parent != null) {
                (getContentView()!!.parent as ViewGroup).removeView(getContentView())
            }
            attachLifecycleFragment()
            return getContentView()
        }
        // Negative constants pick a container built in code, and any other value is inflated as a
        // layout resource. LAYOUT_LINEAR, LAYOUT_FRAME and LAYOUT_CONSTRAINT reach the final
        // return rather than returning inside their branch, with the same result.
        when (layoutResId) {
            // The content view is the ScrollView, while the inner vertical LinearLayout becomes
            // parentView, so the block's scrolling container and its child container are different
            // views.
            LAYOUT_SCROLL -> {
                val scrollView = ScrollView(context)
                val linearLayout = LinearLayout(context)
                linearLayout.orientation = LinearLayout.VERTICAL
                scrollView.addView(linearLayout, ViewGroup.LayoutParams(-1, -1))
                parentView = linearLayout //构建了林布局种植ScrollView
                initBlock(scrollView, linearLayout)
                return getContentView()
            }
            LAYOUT_LINEAR -> {
                // No orientation is set, so LinearLayout's default horizontal orientation applies.
                val linearLayout = LinearLayout(context)
                initBlock(linearLayout, linearLayout)
            }
            LAYOUT_VERTICAL -> {
                val linearLayout = LinearLayout(context)
                linearLayout.orientation = LinearLayout.VERTICAL
                initBlock(linearLayout, linearLayout)
                return getContentView()
            }
            LAYOUT_FRAME -> {
                val frameLayout = FrameLayout(context!!)
                initBlock(frameLayout, frameLayout)
            }
            LAYOUT_CONSTRAINT -> {
                val constraintLayout = ConstraintLayout(context!!)
                initBlock(constraintLayout, constraintLayout)
            }
            else -> {
                // Inflated with a null root, so the XML root's layout_ attributes have no parent
                // to apply to. The root must be a ViewGroup, or the cast throws
                // ClassCastException.
                val view = LayoutInflater.from(context).inflate(layoutResId, null, false)
                initBlock(view as ViewGroup, view)
            }
        }
        return getContentView()
    }

    /**
     * 绑定 自定义View
     * @param contentView
     */
    fun bindView(contentView: ViewGroup?): View? {
        // Same reuse path as createView: an existing content view wins, and the passed contentView
        // is then ignored.
        if (getContentView() != null) {
            val parent = getContentView()!!.parent
            if (parent != null) {
                (getContentView()!!.parent as ViewGroup).removeView(getContentView())
            }
            attachLifecycleFragment()
            return getContentView()
        }
        // The given view serves as both content view and parentView; a null contentView is passed
        // through unchanged.
        initBlock(contentView, contentView)
        return getContentView()
    }

    /**
     * Order matters here: the content view, the parent view and the tag are in place before
     * attachBlock runs, and the lifecycle fragment is attached last. BlockTrace begin and end
     * bracket the whole setup.
     */
    fun initBlock(view: ViewGroup?, parentView: ViewGroup?) {
        BlockTrace.instance.begin(this, "initBlock")

        setContentView(view)
        this.parentView = parentView
        tagView(getContentView())
        attachBlock(null, context, params, LayoutInflater.from(context), this)
        attachLifecycleFragment()

        BlockTrace.instance.end()
    }

    fun attachLifecycleFragment() {
        val manager = resolveFragmentManager()
        if (manager != null) {
            // Looking the helper up by TAG_LIFECYCLE means every manager sharing a FragmentManager
            // also shares one LifecycleFragment.
            lifecycleFragment = manager.findFragmentByTag(TAG_LIFECYCLE) as LifecycleFragment?
            if (lifecycleFragment == null) {
                lifecycleFragment = LifecycleFragment()
                // commitNowAllowingStateLoss adds the fragment synchronously, so a later
                // findFragmentByTag from another manager sees it. It also does not throw if the
                // host's state has already been saved.
                manager.beginTransaction().add(lifecycleFragment!!, TAG_LIFECYCLE).commitNowAllowingStateLoss()
            }
            // Runs on every call, including the reuse paths; the helper's set keeps one entry per
            // equal manager.
            lifecycleFragment?.addBlockManager(this)
        }
    }

    override fun getActivity(): FragmentActivity? {
        // A fragment's activity is null until the fragment is attached, so the lookup is repeated
        // on each call until it succeeds, then cached.
        if (hostActivity == null && hostFragment != null) {
            hostActivity = hostFragment!!.activity
        }
        return hostActivity
    }

    override fun getHostFragment(): Fragment? {
        return hostFragment
    }

    /**
     * Marks the manager Destroy; LifecycleFragment calls this from its own onDestroy.
     */
    @CallSuper
    override fun onDetach() {
        super.onDetach()
        state = LifecycleFragment.State.Destroy
    }

    /**
     * Prefers the host fragment's child manager, so the helper lives and dies with that fragment.
     * childFragmentManager throws when the fragment is not attached, and then the fragment's own
     * manager is used. Activity hosts use supportFragmentManager, and with neither host the result
     * is null.
     */
    override fun resolveFragmentManager(): FragmentManager? {
        if (hostFragment != null) {
            try {
                return hostFragment!!.childFragmentManager
            } catch (ex: Exception) {
                //ignore ex
            }
            return hostFragment!!.fragmentManager
        }
        return if (hostActivity != null) {
            hostActivity!!.supportFragmentManager
        } else null
    }

    fun setState(state: LifecycleFragment.State) {
        this.state = state
    }

    fun getState(): LifecycleFragment.State {
        return state
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        // The request is started from the helper fragment only while it is attached (host
        // non-null); otherwise it is dropped without error. The result returns through
        // LifecycleFragment.onActivityResult.
        if (lifecycleFragment != null && lifecycleFragment!!.host != null) {
            lifecycleFragment!!.startActivityForResult(intent, requestCode)
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        if (lifecycleFragment != null && lifecycleFragment!!.host != null) {
            lifecycleFragment!!.startActivityForResult(intent, requestCode, options)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Each result the helper receives is relayed here and then to the host fragment, so the host
     * also sees results for requests the helper started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (hostFragment != null) {
            hostFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    @CallSuper
    override fun createBlock(): Boolean {
        // State becomes Create only after super.createBlock returns, and super's return value is
        // passed on unchanged.
        val vx = super.createBlock()
        state = LifecycleFragment.State.Create
        return vx
    }

    @CallSuper
    override fun onStop() {
        // LifecycleFragment.onPause calls this, so the state recorded is Pause.
        super.onStop()
        state = LifecycleFragment.State.Pause
    }

    @CallSuper
    override fun onStart() {
        // LifecycleFragment.onResume calls this, and the state becomes Resume.
        super.onStart()
        state = LifecycleFragment.State.Resume
    }

    @CallSuper
    override fun onResume() {
        // Reached from LifecycleFragment.onStart; records Start.
        super.onResume()
        state = LifecycleFragment.State.Start
    }

    @CallSuper
    override fun onPause() {
        // Reached from LifecycleFragment.onStop; records Stop.
        super.onPause()
        state = LifecycleFragment.State.Stop
    }

    companion object {
        private const val TAG_LIFECYCLE = "lifecycle"
        /**
         * Negative sentinels for createView; any other value is treated as a layout resource id.
         */
        const val LAYOUT_LINEAR = -1
        const val LAYOUT_VERTICAL = -2
        const val LAYOUT_FRAME = -3
        const val LAYOUT_SCROLL = -4
        const val LAYOUT_CONSTRAINT = -5
    }
}
