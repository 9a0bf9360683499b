/*
 * Supplies a ListView with one row per Address from a backing list that callers can swap through
 * setAddresses, after which they must call notifyDataSetChanged themselves. Each row shows the
 * address text and its creation time, and its child views are found through ViewHolder's per-row
 * cache.
 */
package com.brarador.conan.taichi.jishiben.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarador.conan.taichi.jishiben.R;
import com.brarador.conan.taichi.jishiben.vo.Address;

import java.util.ArrayList;

public class AddressListItemAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<Address> addresses;

    /**
     * Only the reference is replaced, so the rows show whatever list object was passed last, here
     * or to the constructor.
     */
    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public AddressListItemAdapter(Context context, ArrayList<Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        // The list must not be null, since size is called on it directly.
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay tied to an Address when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.address_list_item2, null);
        }
        // Despite its id, this view receives the address text below, not a nickname.
        TextView nickname = ViewHolder.getView(convertView, R.id.NickName, null);
        TextView createdAt = ViewHolder.getView(convertView, R.id.CreatedAt, null);
        Address address = addresses.get(position);
        nickname.setText(address.getAddress());
        createdAt.setText(address.getCreatedAt());
        return convertView;
    }
}
