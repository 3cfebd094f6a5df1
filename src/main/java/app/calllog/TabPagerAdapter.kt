/*
 * Supplies the two pages of a ViewPager2, creating a DiversionFragment for page 0 and a
 * CallDiversionsFragment for the other page.
 */
package app.calllog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.diversion.ui.CallDiversionsFragment
import app.diversion.ui.DiversionFragment

class TabPagerAdapter(fragmentManager: FragmentManager, lifeCycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifeCycle) {
    override fun getItemCount(): Int {
        return 2
    }

    /**
     * getItemCount limits positions to 0 and 1, so any position other than 0 gets
     * CallDiversionsFragment.
     */
    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            DiversionFragment()
        } else
            CallDiversionsFragment.newInstance()
    }
}
