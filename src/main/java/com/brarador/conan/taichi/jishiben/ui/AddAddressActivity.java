/*
 * Screen for creating a new address entry. The user types text, and the menu's share action saves
 * it to the Bmob backend as a non-default Address tied to the current user's objectId. The screen
 * closes on success and shows a toast with the error otherwise, and the navigation arrow closes it
 * without saving.
 */
package com.brarador.conan.taichi.jishiben.ui;

import adrt.ADRTLogCatReader;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.brarador.conan.taichi.jishiben.R;
import com.brarador.conan.taichi.jishiben.vo.Address;
import com.brarador.conan.taichi.jishiben.vo.User;

public class AddAddressActivity extends AppCompatActivity {
    private EditText editText_address;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.brarador.sgame.yagamitaichi");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        editText_address = (EditText) findViewById(R.id.editText_address);
        Toolbar toolbar = (Toolbar) findViewById(R.id.listtextvi);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only action_share saves, and every other item goes to the default handling.
            case R.id.action_share:
                updateAddress();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Whatever text is in the field is saved, including an empty string. getCurrentUser must
     * return a logged-in user here, or getObjectId throws.
     */
    private void updateAddress() {
        String string = editText_address.getText().toString();

        Address address = new Address();
        address.setAddress(string);
        address.setIsDefault(false);
        // MainActivity filters its query on this userId, so this link decides whose list shows the
        // new entry.
        address.setUserId(BmobUser.getCurrentUser(User.class).getObjectId());
        address.save(new SaveListener<String>() {
            @Override
            public void done(String objectId,BmobException e) {
                // A null exception means the save succeeded, and finishing returns to
                // MainActivity, whose onResume loads the list again.
                if(e==null){
                    finish();
                }else{
                    Toast.makeText(AddAddressActivity.this,"保存失败"+e,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
