/*
 * Routes to three training areas and back to the switchboard. Every button follows the same
 * pattern: it finishes this activity and then starts the target one, so this menu does not stay on
 * the back stack underneath.
 */
package co.za.valrotra.dynamis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class TrainingMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_training_menu);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Button cVideos = (Button)findViewById(R.id.cTrainingVideos);
        cVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes this menu from the back stack, so Back from the next
                // screen does not return here.
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(),Training_Select.class);
                startActivity(SwitchWindow);
            }
        });
        Button cManuals= (Button)findViewById(R.id.cTrainingManuals);
        cManuals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(),manualsmenu.class);
                startActivity(SwitchWindow);
            }
        });
        Button cRecipes = (Button)findViewById(R.id.cTrainingRecipes);
        cRecipes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(),RecipeCards.class);
                startActivity(SwitchWindow);
            }
        });
        // The home button leads to Switchboard in the same way, finishing this menu before the new
        // screen opens.
        ImageButton cHome = (ImageButton)findViewById(R.id.cTrainMenuHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent SwitchWindow = new Intent(getApplicationContext(),Switchboard.class);
                startActivity(SwitchWindow);
            }
        });
    }
}
