/*
 * Confirmation screen shown after a skill test. It names the skill from FunctionBAS.SelectedSkill,
 * which is read once when the screen is created. Its one button finishes this screen and opens
 * Training.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Shown when the test of FunctionBAS.SelectedSkill is done.
 */
public class TrainingDone extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_training_done);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TextView lDone = (TextView) findViewById(R.id.lTrainingDone);
        // The skill name is wrapped in double quotes; for a skill named Knife skills the label
        // reads: The test of "Knife skills" is done.
        lDone.setText("The test of \"" + FunctionBAS.SelectedSkill + "\" is done.");

        Button cTraining = (Button) findViewById(R.id.cTrainingDone);
        cTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() comes first, so this screen leaves the back stack and going back from
                // Training does not return to the result.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(), Training.class);
                startActivity(SwitchWindow);
            }
        });
    }
}
