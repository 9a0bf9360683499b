/*
 * Home screen that lists the current user's addresses, newest first, and opens the add and edit
 * screens. Every onResume calls initDat. initDat either uses an "addresses" list from the launch
 * intent or queries the backend for Address records whose userId matches the logged-in user, then
 * gives the result to the adapter and refreshes the list. Tapping a row opens EditAddressActivity
 * with that Address, and the floating button opens AddAddressActivity.
 */
package com.brarador.conan.taichi.jishiben.ui;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.brarador.conan.taichi.jishiben.R;
import com.brarador.conan.taichi.jishiben.adapter.base.AddressListItemAdapter;
import com.brarador.conan.taichi.jishiben.vo.Address;
import com.brarador.conan.taichi.jishiben.vo.User;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private Menu menu;
    /**
     * Starts as an empty list so the adapter built in onCreate has something to show before the
     * first query returns.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private ListView listView2_address;
    private AddressListItemAdapter addressListItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.brarador.sgame.yagamitaichi");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listView2_address = (ListView) findViewById(R.id.listView2_address);
        listView2_address.setOnItemClickListener(this);
        listView2_address.setDividerHeight(0);
        addressListItemAdapter = new AddressListItemAdapter(this, addresses);
        listView2_address.setAdapter(addressListItemAdapter);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu field is not assigned anywhere in this class, so this check always
                // passes and the button always opens the add screen.
                if (null == menu) {
                    startActivity(new Intent(MainActivity.this, AddAddressActivity.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than once in onCreate refreshes the list each time the user returns
        // from the add or edit screen.
        initDat();
    }

    private void initDat() {
        Intent intent = getIntent();
        // The launch intent is the same on every resume, so if it carries this extra, the same
        // list is shown each time and no query runs.
        addresses = (ArrayList<Address>) intent.getSerializableExtra("addresses");
        if (addresses == null) {
            BmobQuery<Address> bmobQuery = new BmobQuery<Address>();
            bmobQuery.addWhereEqualTo("userId", BmobUser.getCurrentUser(User.class).getObjectId());
            bmobQuery.order("-createdAt");
            // When a cached result exists, the cache is read first and the network is used only if
            // the cache misses. Otherwise the network is tried first and the cache is the
            // fallback.
            boolean isCache = bmobQuery.hasCachedResult(Address.class);
            if (isCache) {
                bmobQuery.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
            } else {
                bmobQuery.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
            }
            bmobQuery.findObjects(new FindListener<Address>() {
                @Override
                public void done(List<Address> list, BmobException e) {
                    if (e == null) {
                        addresses = (ArrayList<Address>) list;
                        // Both the field and the adapter now point at the list from the query,
                        // replacing the list the adapter was created with.
                        addressListItemAdapter.setAddresses(addresses);
                        addressListItemAdapter.notifyDataSetChanged();
                    } else {
                        // On failure the list keeps showing what it showed before.
                        Toast.makeText(MainActivity.this, "查找失败" + e, Toast.LENGTH_SHORT).show();
                        System.out.println("报错信息:" + e);
                    }
                }
            });
        } else {
            addressListItemAdapter.setAddresses(addresses);
            addressListItemAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, EditAddressActivity.class);
        // The Address travels as a Serializable extra, so the edit screen receives a copy, and its
        // changes show up here only through the reload in onResume.
        intent.putExtra("address", (Address) parent.getItemAtPosition(position));
        startActivity(intent);
    }
}
