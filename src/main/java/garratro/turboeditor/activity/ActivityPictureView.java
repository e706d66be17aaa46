/*
 * Opens a full-screen view of one image file: the title becomes the file's name, and the decoded
 * bitmap is scaled to fit the screen whole, without cropping.
 */
package garratro.turboeditor.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the image at the path given in the "path" extra.
 */
public class ActivityPictureView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        // Requires the "path" extra; without it, new File(null) throws before anything is shown.
        setTitle(new File(path).getName());

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decodeFile gives null for a file it cannot decode, which leaves the view blank.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        setContentView(imageView);
    }
}
