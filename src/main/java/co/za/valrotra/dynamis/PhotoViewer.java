/*
 * Full-screen activity that shows one photo. The photo's address is read from the shared
 * FunctionBAS.SelectedPhoto when the screen is created, so that field must be set before the
 * activity starts.
 */
package co.za.valrotra.dynamis;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows the photo at FunctionBAS.SelectedPhoto, set by the photo rows.
 */
public class PhotoViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_photo_viewer);
        // Pads the root view by the system-bar insets. With edge-to-edge drawing enabled above,
        // this keeps the photo from being drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        ImageView i = (ImageView) findViewById(R.id.iPhotoViewer);
        // Glide loads the photo asynchronously using the application context. The small no-photo
        // drawable shows while loading and stays if the load fails.
        Glide.with(getApplicationContext()).load(FunctionBAS.SelectedPhoto).apply(new RequestOptions()
                .placeholder(R.drawable.nophotosmall)
                .error(R.drawable.nophotosmall))
                .into(i);
    }
}
