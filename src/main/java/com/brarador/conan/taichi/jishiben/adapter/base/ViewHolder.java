/*
 * Caches a row's child views in a SparseArray kept as the row's tag, so that after the first
 * lookup of an id, later lookups skip findViewById.
 */
package com.brarador.conan.taichi.jishiben.adapter.base;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    public static <T extends View> T getView(View view, int id, View.OnClickListener listener){
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if(holder == null){
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View childView = holder.get(id);
        if(childView == null){
            childView = view.findViewById(id);
            // The listener is attached only on the first lookup of an id, and later calls for that
            // id ignore their listener.
            if(listener != null){
                childView.setOnClickListener(listener);
            }
            holder.put(id,childView);
        }
        return (T)childView;
    }
}
