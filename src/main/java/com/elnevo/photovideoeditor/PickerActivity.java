package com.elnevo.photovideoeditor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list to pick rows from, as AllVideoList picks videos: a tap on a row toggles it, the picked
 * positions keep their tap order, the toolbar's tick goes on with them, and back (or up) with a
 * selection clears it before it leaves. The rows load once storage may be read, which is asked
 * for from Android M on; a refusal closes the screen.
 */
abstract class PickerActivity extends AppCompatActivity {
    final int permissionRequestCode = 667;
    /** One flag a row, sized by the load. */
    boolean[] selected = new boolean[0];
    /** Positions the user ticked, in tap order with no duplicates. */
    ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    BaseAdapter adapter;

    /** Starts loading the rows; the load sizes selected and sets adapter. */
    abstract void load();

    /** The toolbar's tick: goes on with the picked rows. */
    abstract void onTick();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_all_video_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.tool_tick:
                onTick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void loadWhenReadable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    permissionRequestCode);
        } else {
            load();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives no results, and closes the screen as a denial does.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                load();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (selectedPositions.size() == 0) {
            super.onBackPressed();
        } else {
            Arrays.fill(selected, false);
            selectedPositions.clear();
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    /**
     * Shows a row's selection on its select_image and imageView55, and lets a tap on the given
     * view toggle it.
     */
    void bindSelection(View row, View tapped, final int position) {
        int visibility = selected[position] ? View.VISIBLE : View.GONE;
        row.findViewById(R.id.select_image).setVisibility(visibility);
        row.findViewById(R.id.imageView55).setVisibility(visibility);
        tapped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[position] = !selected[position];
                if (selected[position]) {
                    selectedPositions.add(position);
                } else {
                    selectedPositions.remove(Integer.valueOf(position));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
