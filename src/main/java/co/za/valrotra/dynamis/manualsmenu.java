/*
 * Offers four manual sections. Each section button writes its name to the shared
 * FunctionBAS.SelectedManual, closes this menu and starts the Manuals activity, so the name is in
 * place before that screen opens. The home button also starts Manuals but leaves SelectedManual
 * unchanged, so whatever was set before stays.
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

public class manualsmenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_manualsmenu);
        // Pads the root view by the system bar insets so the edge-to-edge layout stays clear of
        // the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Button cInduction = (Button) findViewById(R.id.cManualsInduction);
        cInduction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // These four strings are the only values this menu stores.
                FunctionBAS.SelectedManual = "Induction";
                // finish() only marks this menu to close, so startActivity below still works, and
                // the menu is not left on the back stack to return to.
                manualsmenu.this.finish();
                // The application context only names the target class; starting through this
                // activity needs no new-task flag.
                Intent SwitchWindow = new Intent(manualsmenu.this.getApplicationContext(), Manuals.class);
                startActivity(SwitchWindow);

            }
        });

        Button cBOH = (Button) findViewById(R.id.cManualsBOH);
        cBOH.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                FunctionBAS.SelectedManual = "BOH";
                manualsmenu.this.finish();
                Intent SwitchWindow = new Intent(manualsmenu.this.getApplicationContext(), Manuals.class);
                startActivity(SwitchWindow);

            }
        });

        Button cFOH = (Button) findViewById(R.id.cManualsFOH);
        cFOH.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                FunctionBAS.SelectedManual = "FOH";
                manualsmenu.this.finish();
                Intent SwitchWindow = new Intent(manualsmenu.this.getApplicationContext(), Manuals.class);
                startActivity(SwitchWindow);

            }
        });

        Button cManagement = (Button) findViewById(R.id.cManualsManagement);
        cManagement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                FunctionBAS.SelectedManual = "Management";
                manualsmenu.this.finish();
                Intent SwitchWindow = new Intent(manualsmenu.this.getApplicationContext(), Manuals.class);
                startActivity(SwitchWindow);

            }
        });


        //OnClick - cHome
        ImageButton cHome = (ImageButton) findViewById(R.id.cManualsMenuHome);
        cHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same close-then-start order as the section buttons.
                manualsmenu.this.finish();
                Intent SwitchWindow = new Intent(manualsmenu.this.getApplicationContext(), Manuals.class);
                startActivity(SwitchWindow);
            }
        });

    }
}
