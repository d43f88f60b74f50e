package com.veldavan.face.ui;

/**
 * The face capture screen in landscape; the manifest sets its orientation.
 */
public class ToygerLandActivity extends ToygerPortActivity {
}
