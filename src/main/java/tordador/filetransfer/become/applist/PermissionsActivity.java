/*
 * Lists the permissions of the package named by the packageName extra through a PermissionAdapter,
 * and closes when OK or Back is pressed.
 */
package tordador.filetransfer.become.applist;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import tordador.filetransfer.become.R;

public class PermissionsActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissions);

        final ListView listView = getListView();

        // getExtras() returns null for an Intent without extras, so the caller must supply
        // packageName.
        String packageName = getIntent().getExtras().getString("packageName");

        PermissionAdapter adapter = new PermissionAdapter(this, getPackageManager(), packageName);

        listView.setAdapter(adapter);

        Button button = (Button) findViewById(R.id.okbutton);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();

            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back simply finishes the screen, as the OK button does.
        finish();

    }

}
