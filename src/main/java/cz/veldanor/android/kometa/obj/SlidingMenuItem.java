package cz.veldanor.android.kometa.obj;

import android.support.v4.app.Fragment;

/**
 * Immutable menu entry: every field is final and set once in the constructor.
 */
public class SlidingMenuItem {
		public final int iconId;
		public final int textId;
		public final int titleId;
		public final boolean orientationChange;
		// we accept only fragments
		public final Class<Fragment> fragmentClass;
		
		/**
		 * Represents items in sliding menu
		 * @param iconId
		 * @param textId
		 * @param titleId
		 * @param fragmentClass - class passed must extends android.support.v4.app.Fragment
		 * @param orientationChange - set true for all fragments in which you can rotate screen (all activites)
		 */
		@SuppressWarnings("unchecked")
		public SlidingMenuItem(int iconId, int textId, int titleId, Class fragmentClass, boolean orientationChange) {
			this.iconId = iconId;
			this.textId = textId;
			this.titleId = titleId; 
			// Unchecked assignment: any class is accepted here, so callers must pass a Fragment
			// subclass themselves.
			this.fragmentClass = fragmentClass;
			this.orientationChange = orientationChange;
		}
	}
