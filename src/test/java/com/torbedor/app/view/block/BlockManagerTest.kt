/*
 * Tests BlockManager: child views built in the order blocks were added, the activity lifecycle
 * relayed through a fragment tagged "lifecycle", typed events reaching only matching observers and
 * stopping once a block is removed, and data shared between a manager and its child. TextBlock
 * shows its label as a TextView, appends lifecycle calls to the shared calls list and keeps the
 * Int payloads of "seek" events in heard.
 */
package com.torbedor.app.view.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BlockManagerTest {
    private val calls = mutableListOf<String>()

    private inner class TextBlock(val label: String) : Block() {
        val heard = mutableListOf<Int>()
        override fun onCreate() {
            // The observer asks for Int payloads, so a "seek" event carrying a String never
            // reaches heard.
            observeEvent("seek", Int::class.java).subscribe { heard += it }
        }
        override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View =
            TextView(context).apply { text = label }
        override fun onStart() { calls += "$label start" }
        override fun onDetach() { calls += "$label detach" }
    }

    @Test fun buildsViewsInOrderAndRelaysLifecycle() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val manager = BlockManager(controller.get() as FragmentActivity?)
        val a = TextBlock("a")
        val b = TextBlock("b")
        manager.addBlock(a).addBlock(b)
        val root = manager.createView(BlockManager.LAYOUT_VERTICAL) as LinearLayout
        controller.get().setContentView(root)
        assertEquals(listOf("a", "b"), (0 until root.childCount).map { (root.getChildAt(it) as TextView).text.toString() })
        // The root view knows the manager that built it.
        assertSame(manager, root.getBlockManager())
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("lifecycle"))

        controller.pause().resume()
        // After one pause and resume, each block has seen onStart exactly once, in add order.
        assertEquals(listOf("a start", "b start"), calls)
        controller.pause().stop().destroy()
        // Destroying the activity detaches the blocks in add order.
        assertEquals(listOf("a start", "b start", "a detach", "b detach"), calls)
    }

    @Test fun eventsReachObserversOfTheirTypeAndStopOnRemove() {
        val manager = BlockManager(Robolectric.buildActivity(FragmentActivity::class.java).setup().get() as FragmentActivity?)
        val a = TextBlock("a")
        val b = TextBlock("b")
        manager.addBlock(a).addBlock(b)
        val root = manager.createView(BlockManager.LAYOUT_FRAME) as ViewGroup
        manager.postEvent("seek", 42)
        manager.postEvent("seek", "not an int")
        assertEquals(listOf(42), a.heard)
        manager.removeBlock(a)
        manager.postEvent("seek", 7)
        assertEquals(listOf(42), a.heard)
        assertEquals(listOf(42, 7), b.heard)
        // Removing a block also removes its view, leaving only b's child.
        assertEquals(1, root.childCount)
    }

    @Test fun dataIsSharedWithChildManagers() {
        val parent = BlockManager(Robolectric.buildActivity(FragmentActivity::class.java).setup().get() as FragmentActivity?)
        parent.putData("first")
        val child = BlockManager(parent)
        child.setData("second")
        // The child's setData replaces the String the parent stored, so both managers share one
        // data store.
        assertEquals("second", parent.getData(String::class.java))
    }
}
