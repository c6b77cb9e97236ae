/*
 * Empty activity that adds nothing to AppCompatActivity.
 */
package activity;

import android.support.v7.app.AppCompatActivity;

public class PaymentActivity extends AppCompatActivity {
}
