package com.ixmelia.richface.rolling.common.component;

/**
 * A component that shows the module chosen for its place.
 */
public interface IRichFacePlaceHolderComponent extends IRichFaceComponent {
}
