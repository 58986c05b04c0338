/*
 * Shows the audio editor home screen, whose two buttons open separate activities: one for trimming
 * audio and one for merging it. The fragment registers itself as the click listener for both
 * buttons when its view is created, and onClick picks the activity to launch from the id of the
 * clicked view.
 */
package com.elnevo.photovideoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class AudioEditorHomeFragment extends Fragment implements View.OnClickListener {

    Button trimButton, mergeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio_editor_home, container, false);
        // Both casts assume these ids are Buttons in fragment_audio_editor_home; a missing id
        // yields null, and the following setOnClickListener call then throws.
        trimButton = (Button)view.findViewById(R.id.imageButtonAudioTrim);
        mergeButton = (Button)view.findViewById(R.id.imageButtonAudioMerge);
        mergeButton.setOnClickListener(this);
        trimButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall to default and are ignored.
        switch (v.getId()){
            case R.id.imageButtonAudioMerge:
                startActivity(new Intent(getActivity(), AudioListMerge.class));
                break;
            case R.id.imageButtonAudioTrim:
                startActivity(new Intent(getActivity(), AudioList.class));
                break;
            default:break;
        }
    }
}
