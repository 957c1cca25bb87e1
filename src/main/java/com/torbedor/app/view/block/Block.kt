/*
 * Models one part of a screen that builds its view, attaches under a BlockManager and gets
 * lifecycle hooks. attachBlock drives creation in a fixed order, and release takes the block's
 * subscriptions off again. Blocks of one tree share an event bus and a keyed value map, both held
 * by the manager block; a block with no manager uses its own. Blocks also share class-keyed data
 * in BlockParams. Activity and fragment calls pass up to the manager.
 */
package com.torbedor.app.view.block

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * A piece of a screen: makes its view in [onCreateView], follows the host's lifecycle and talks
 * to the other blocks of its [BlockManager] through events and shared data.
 */
open class Block {
    private var mContext: Context? = null
    private var mParams: BlockParams? = null
    private var parent: BlockGroup? = null
    /**
     * The manager whose bus and values this block uses. attachBlock never sets it to the block
     * itself.
     */
    private var manager: BlockManager? = null
    private var host: Any? = null
    private var inflater: LayoutInflater? = null
    private var view: View? = null
    /**
     * True between a successful attachBlock and release; release calls onDetach only when it is
     * set.
     */
    private var attached = false
    private var margins: IntArray? = null
    /**
     * A value of 0 means no background is applied, so a fully transparent color cannot be set this
     * way.
     */
    private var backgroundColor = 0
    /**
     * Maps each event key to (subscribing block, handler) pairs. When a manager exists, only the
     * manager's map is used.
     */
    private val observers = mutableMapOf<String, MutableList<Pair<Block, (Any?) -> Unit>>>()
    private val values = mutableMapOf<String, Any?>()

    @get:JvmName("contextValue")
    val context: Context? get() = mContext

    @get:JvmName("paramsValue")
    val params: BlockParams? get() = mParams

    protected open val isRecyclable: Boolean
        get() = true

    fun getContext(): Context? = mContext
    fun setContext(context: Context?) { mContext = context }
    fun attachContext(context: Context?) { mContext = context }
    fun setParams(params: BlockParams?) { mParams = params }
    fun setParent(parent: BlockGroup?) { this.parent = parent }
    fun getParentGroup(): BlockGroup? = parent
    /**
     * When no manager was set, this falls back to the block itself if it is a BlockManager.
     */
    fun getBlockManager(): BlockManager? = manager ?: this as? BlockManager
    fun setBlockManager(manager: BlockManager?) { this.manager = manager }
    fun getHost(): Any? = host
    fun setHost(host: Any?) { this.host = host }
    fun getInflater(): LayoutInflater? = inflater
    fun setInflater(inflater: LayoutInflater?) { this.inflater = inflater }
    fun getView(): View? = view
    fun getContentView(): View? = view
    fun setContentView(view: View?) { this.view = view }
    fun isAttached() = attached
    open fun isLazyLoad() = false
    open fun getPaddingLeft() = -1
    open fun getPaddingTop() = -1
    open fun getPaddingRight() = -1
    open fun getPaddingBottom() = -1
    fun getBackgroundColor() = backgroundColor

    /**
     * Only stored here; applyStyle applies it during attachBlock, so a later call takes effect
     * only when applyStyle runs again.
     */
    open fun setMargins(left: Int, top: Int, right: Int, bottom: Int): Block {
        margins = intArrayOf(left, top, right, bottom)
        return this
    }

    open fun setBackground(color: Int): Block {
        backgroundColor = color
        return this
    }

    /** Sets the block up under [manager] and makes it; false when it could not be made. */
    fun attach(parentView: ViewGroup?, context: Context?, host: Any?, inflater: LayoutInflater?, manager: BlockManager): Boolean {
        this.host = host
        return attachBlock(parentView, context, manager.params, inflater, manager)
    }

    /**
     * Order: fields, the view (made once and kept on reattach), createBlock, then adding the view
     * if it has no parent yet. After that come attached, child views, style and onViewCreated. If
     * createBlock returns false, the view is kept but never added, and attached stays false.
     */
    fun attachBlock(parentView: ViewGroup?, context: Context?, params: BlockParams?, inflater: LayoutInflater?, manager: BlockManager): Boolean {
        mContext = context
        mParams = params
        this.inflater = inflater
        if (manager !== this) this.manager = manager
        if (view == null) view = onCreateView(inflater, parentView)
        if (!createBlock()) return false
        if (view != null && view!!.parent == null && parentView != null) {
            // A parent group places the view itself; parentView.addView is used only without one.
            parent?.attachBlockView(this) ?: parentView.addView(view)
        }
        attached = true
        buildChildViews()
        applyStyle()
        onViewCreated()
        return true
    }

    open fun createBlock(): Boolean {
        onCreate()
        subscribeEvents()
        return true
    }

    open fun onAdded() {}
    open fun onCreate() {}
    open fun subscribeEvents() {}
    open fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View? = null
    open fun buildChildViews() {}
    open fun onViewCreated() {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onDestroy() {}
    open fun onDetach() {}
    open fun onSaveInstanceState(outState: Bundle?) {}
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun dispatchKeyEvent(keyCode: Int, event: KeyEvent?): Boolean = false

    /**
     * Margins apply only when the view's layout params are MarginLayoutParams; otherwise they are
     * skipped.
     */
    open fun applyStyle() {
        val m = margins
        val lp = view?.layoutParams
        if (m != null && lp is ViewGroup.MarginLayoutParams) lp.setMargins(m[0], m[1], m[2], m[3])
        if (backgroundColor != 0) view?.setBackgroundColor(backgroundColor)
    }

    /** Takes the block out: stops its events and marks it detached. */
    fun release() {
        // Only this block's handlers leave the bus; its stored values and shared data stay.
        if (attached) onDetach()
        attached = false
        bus().values.forEach { list -> list.removeAll { it.first === this } }
    }

    /**
     * These pass to the manager. A block that is its own manager gets null unless it overrides
     * them.
     */
    open fun getActivity(): FragmentActivity? = getBlockManager()?.takeIf { it !== this }?.getActivity()
    open fun getHostFragment(): Fragment? = getBlockManager()?.takeIf { it !== this }?.getHostFragment()
    open fun resolveFragmentManager(): FragmentManager? = getBlockManager()?.takeIf { it !== this }?.resolveFragmentManager()

    open fun startActivityForResult(intent: Intent?, requestCode: Int) {
        getBlockManager()?.takeIf { it !== this }?.startActivityForResult(intent, requestCode)
    }

    open fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        getBlockManager()?.takeIf { it !== this }?.startActivityForResult(intent, requestCode, options)
    }

    /** Shared data of the tree, one item per class. */
    fun putData(data: Any) = mParams?.addPayload(data)
    fun setData(data: Any) = putData(data)
    fun <T> getData(type: Class<T>): T? = mParams?.getPayload(type)

    /**
     * The cast assumes the manager is a Block. With no manager, the block's own map is used.
     */
    private fun bus(): MutableMap<String, MutableList<Pair<Block, (Any?) -> Unit>>> =
        (getBlockManager() as Block?)?.observers ?: observers

    /** Hands [value] to every block of the tree that observes [key] with a matching type. */
    fun postEvent(key: String, value: Any?) {
        // Iterates a copy so handlers may subscribe or dispose during dispatch. Handlers run in
        // subscription order on the calling thread.
        bus()[key]?.toList()?.forEach { it.second(value) }
    }

    fun <T> observeEvent(key: String, type: Class<T>): EventObservable<T> = EventObservable(this, key, type)

    // The names the player-page blocks use for the same bus and data.
    fun <T> observe(key: String, type: Class<T>?): EventObservable<T> = observeEvent(key, type!!)
    /**
     * JvmName avoids a JVM clash with observeEvent(String, Class), since the receiver becomes the
     * first parameter.
     */
    @JvmName("observeKeyEvent")
    fun <T> String.observeEvent(type: Class<T>): EventObservable<T> = observeEvent(this, type)
    fun <T> observeValue(key: String, type: Class<T>): EventObservable<T> = observeEvent(key, type)
    fun sendEvent(key: String, value: Any?) = postEvent(key, value)
    fun trackEvent(key: String, value: Any?) = postEvent(key, value)
    fun register(data: Any) { putData(data) }
    fun registerBlock(data: Any) = register(data)
    fun registerObserver(data: Any) = register(data)
    fun getBlockView(): View? = view
    fun rootView(): View? = view
    fun parentBlock(): BlockGroup? = parent

    /** Shared data of [type], else that of the manager kept under "parent_block_manager". */
    fun <T> findBlock(type: Class<T>): T? =
        getData(type) ?: obtain("parent_block_manager", BlockManager::class.java)?.findBlock(type)
    /**
     * findBlock recurses through each stored parent manager until one holds the type or none is
     * stored.
     */
    fun <T> obtain(type: Class<T>): T? = findBlock(type)
    fun <T> getService(type: Class<T>): T? = findBlock(type)

    /** Keyed values of the tree; setting one also posts it as an event. */
    fun putValue(key: String, value: Any?) {
        // The value is stored before posting, so handlers that read it back see the new value.
        valueMap()[key] = value
        postEvent(key, value)
    }
    /**
     * A stored value of another type gives null, as does a missing key.
     */
    fun <T> obtain(key: String, type: Class<T>): T? = valueMap()[key]?.takeIf { type.isInstance(it) }?.let { type.cast(it) }
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String, def: T): T = (valueMap()[key] ?: def) as T
    private fun valueMap(): MutableMap<String, Any?> = (getBlockManager() as Block?)?.values ?: values

    class EventObservable<T>(private val block: Block, private val key: String, private val type: Class<T>) {
        /** Adds [consumer] to the bus; the handle's dispose takes it off again. */
        fun subscribe(consumer: (T) -> Unit): Disposable {
            @Suppress("UNCHECKED_CAST")
            val boxed = (type as Class<Any>).kotlin.javaObjectType as Class<T>
            // Values of another type, and null, are skipped without error.
            val handler: (Any?) -> Unit = { value -> if (boxed.isInstance(value)) consumer(boxed.cast(value)) }
            // Each subscribe adds a new entry, so one consumer subscribed twice runs twice per
            // event.
            val observers = block.bus().getOrPut(key) { mutableListOf() }
            val entry = Pair(block, handler)
            observers.add(entry)
            return Disposable { observers.remove(entry) }
        }
    }

    fun interface Disposable {
        fun dispose()
    }
}
