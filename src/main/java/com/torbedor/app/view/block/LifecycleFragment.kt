/*
 * Runs as a headless fragment that BlockManager adds to a FragmentManager, relaying its own
 * lifecycle callbacks to every registered BlockManager. Start and resume calls are forwarded after
 * super runs. Pause, stop, destroy-view and destroy are forwarded before super, so managers wind
 * down while this fragment is still in its previous state. Activity results fan out to all
 * managers, and resume, view creation, hidden changes and visibility hints are reported to
 * SensorsDataAutoTrackHelper.
 */
package com.torbedor.app.view.block

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import java.util.HashSet

class LifecycleFragment : Fragment() {
    /**
     * Being a set, it adds no second entry when a manager registers again on a reuse path; nothing
     * in this class removes managers.
     */
    private val blockManagers: MutableSet<BlockManager?> = HashSet<BlockManager?>()
    fun addBlockManager(blockManager: BlockManager?) {
        blockManagers.add(blockManager)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        for (blockManager in blockManagers) {
            blockManager?.onSaveInstanceState(savedInstanceState)
        }

    }

    /**
     * Every registered manager receives each result whatever its request code, so a manager also
     * sees results of requests another manager started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (blockManager in blockManagers) {
            blockManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Moves every manager to State.Destroy through onDetach before the fragment itself is
     * destroyed.
     */
    override fun onDestroy() {
        for (blockManager in blockManagers) {
            blockManager?.onDetach()
        }
        super.onDestroy()
    }

    /**
     * View teardown is forwarded as onDestroy on each manager.
     */
    override fun onDestroyView() {
        for (baseBlockGroup in blockManagers) {
            baseBlockGroup?.onDestroy()
        }
        super.onDestroyView()
    }

    override fun onPause() {
        for (baseBlockGroup in blockManagers) {
            baseBlockGroup?.onStop()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        for (baseBlockGroup in blockManagers) {
            baseBlockGroup?.onStart()
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this@LifecycleFragment)
    }

    override fun onStart() {
        super.onStart()
        for (baseBlockGroup in blockManagers) {
            baseBlockGroup!!.onResume()
        }
    }

    override fun onStop() {
        for (baseBlockGroup in blockManagers) {
            baseBlockGroup?.onPause()
        }
        super.onStop()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this@LifecycleFragment, hidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this@LifecycleFragment, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this@LifecycleFragment, isVisibleToUser)
    }

    enum class State {
        Idle,
        Create,
        Start,
        Resume,
        Pause,
        Stop,
        Destroy;

        /**
         * True for every state except Destroy, including Idle before creation.
         */
        val isAlive: Boolean
            get() = this != Destroy
    }
}
