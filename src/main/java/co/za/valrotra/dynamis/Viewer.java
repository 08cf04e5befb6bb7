/*
 * Plays a lesson video whose URI comes from FunctionBAS.SelectedVideo, with
 * FunctionBAS.SelectedSkill shown as the title. These two fields and SelectedOrientation are read
 * once in onCreate, so they must be set before the activity starts. The home button returns to
 * Training and the test button opens TrainingTest. Each finishes this screen first, so it leaves
 * the back stack.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Plays the lesson video FunctionBAS.SelectedVideo, set by the lesson rows. Its test button opens
 * TrainingTest for FunctionBAS.SelectedSkill.
 */
public class Viewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the exact, case-sensitive string "True" forces landscape. Any other value leaves
        // the orientation as it is.
        if (FunctionBAS.SelectedOrientation.equals("True")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_viewer);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TextView lSkill = (TextView) findViewById(R.id.lViewerSkill);
        lSkill.setText(FunctionBAS.SelectedSkill);

        ImageButton cHome = (ImageButton) findViewById(R.id.cViewerHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before opening Training means going back from Training does not land
                // on this video again.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Training.class);
                startActivity(SwitchWindow);
            }
        });

        Button cTest = (Button) findViewById(R.id.cViewerTest);
        cTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the home button: this screen is finished before TrainingTest
                // starts.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), TrainingTest.class);
                startActivity(SwitchWindow);
            }
        });

        VideoView vVideo = (VideoView) findViewById(R.id.vVideo);
        // The MediaController gives the user play, pause and seek controls anchored to the video
        // view.
        vVideo.setMediaController(new MediaController(this));
        vVideo.setVideoURI(Uri.parse(FunctionBAS.SelectedVideo));
        // Playback is requested at once; VideoView prepares the media asynchronously and begins
        // playing once it is ready.
        vVideo.start();
    }
}
