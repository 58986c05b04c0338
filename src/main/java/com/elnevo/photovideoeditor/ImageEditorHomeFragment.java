/*
 * Shows the image editor home screen with a single button that opens SelectImagesActivity. The
 * fragment acts as its own click listener and routes clicks by view id in onClick.
 */
package com.elnevo.photovideoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ImageEditorHomeFragment extends Fragment implements View.OnClickListener {

    Button imageEditorButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_editor_home, container, false);
        imageEditorButton = (Button)view.findViewById(R.id.imageButton1);
        imageEditorButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any id other than imageButton1 is ignored, so a new button needs a case here as well as
        // a setOnClickListener call in onCreateView.
        switch (v.getId()){
            case R.id.imageButton1:
                startActivity(new Intent(getActivity(), SelectImagesActivity.class));
                break;
            default:break;
        }
    }
}
