/*
 * Releases drawables, drawing caches and hardware layers from a view tree and hides each view,
 * walking the tree depth-first.
 */
package com.mintegral.msdk.appwall.view;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ViewRecycler{
	public static void recycle(View view){
		if(view != null){
			if(view instanceof ViewGroup){
				final ViewGroup vg = (ViewGroup)view;
				// The count is read before release, but releaseView only hides the group and keeps
				// its children, so each child is still visited below.
				final int count = vg.getChildCount();
				releaseView(view);
				for(int i = 0; i < count; i++){
					recycle(vg.getChildAt(i));
				}
			} else{
				releaseView(view);
			}
		}
	}

	private static void releaseView(View view){
		if(view != null){
			view.setBackgroundDrawable(null);
			if(view instanceof ImageView){
				ImageView iv = (ImageView)view;
				iv.setImageDrawable(null);
				iv.setBackgroundDrawable(null);
			}
			view.destroyDrawingCache();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				view.setLayerType(View.LAYER_TYPE_NONE, null);
			}
			view.setVisibility(View.GONE);
		}
	}
}
