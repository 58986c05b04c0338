/*
 * Shows the video editor home screen: the trim button opens VideoAlbumList and the merge button
 * opens AllVideoList. Both buttons share this fragment as their click listener, and onClick tells
 * them apart by view id.
 */
package com.elnevo.photovideoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class VideoEditorHomeFragment extends Fragment implements View.OnClickListener {

    Button trimButton, mergeButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_editor_home, container, false);
        // The casts assume both ids are Buttons in fragment_video_editor_home; a missing id gives
        // null, and the next setOnClickListener call then throws.
        trimButton = (Button)view.findViewById(R.id.imageButtonVideoTrim);
        mergeButton = (Button)view.findViewById(R.id.imageButtonVideoMerge);
        trimButton.setOnClickListener(this);
        mergeButton.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        // Each intent uses the hosting activity as its context; ids without a case are ignored.
        switch (v.getId()){
            case R.id.imageButtonVideoTrim:
                startActivity(new Intent(getActivity(), VideoAlbumList.class));
                break;
            case R.id.imageButtonVideoMerge:
                startActivity(new Intent(getActivity(), AllVideoList.class));
                break;
            default:break;
        }
    }
}
