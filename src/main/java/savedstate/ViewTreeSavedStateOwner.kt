package savedstate

import android.view.View
import androidx.savedstate.R

// Walks up the view hierarchy and returns the first owner stored in a view tag.
fun View.getSavedStateOwner(): SavedStateOwner? {
    val savedStateOwner = generateSequence(this) { it ->
        if (it.parent is View) it.parent as View else null
    }
        .mapNotNull {
            // Tags that hold anything other than a SavedStateOwner are skipped, so the search
            // keeps going upward.
            it.getTag(R.id.view_tree_saved_state_registry_owner) as? SavedStateOwner
        }
        .firstOrNull()

    return savedStateOwner
}

fun View.setSavedStateOwner(owner: SavedStateOwner?) {
    // Passing null clears the tag, so lookups fall through to ancestors.
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
