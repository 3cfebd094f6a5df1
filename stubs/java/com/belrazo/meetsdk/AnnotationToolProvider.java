// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// the annotation tools of a shared page.
package com.belrazo.meetsdk;

public interface AnnotationToolProvider {
    boolean canUndo();

    boolean canRedo();
}
