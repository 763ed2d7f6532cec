// Replacement for the open-source RxPermissions 0.9 (com.tbruyelle.rxpermissions, the RxJava 1 line),
// not served by any registry here. request(...) emits one Boolean: whether every permission is granted.
// Permissions that are not granted yet are asked of the user through a hidden fragment, which emits
// the user's answer once the system's dialog returns it; on an activity that holds no fragments, they
// are asked and the current state is emitted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // With no permissions asked, the list is empty and true is emitted, unlike the
            // library, which throws IllegalArgumentException when request is given no permission.
            if (missing.isEmpty()) {
                return Observable.just(true);
            }
            String[] asked = missing.toArray(new String[0]);
            // Here the request is made but false is emitted at once, without waiting for the
            // user's answer, whereas the library waits for that answer through its own fragment.
            if (!(activity instanceof FragmentActivity)) {
                ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
                return Observable.just(false);
            }
            PermissionFragment fragment = new PermissionFragment();
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, PermissionFragment.class.getName()).commitNow();
            fragment.requestPermissions(asked, REQUEST_CODE);
            return fragment.answer;
        });
    }

    /** Asks for the permissions and emits whether all were granted, then leaves the activity. */
    public static class PermissionFragment extends Fragment {

        final PublishSubject<Boolean> answer = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            answer.onNext(granted);
            answer.onCompleted();
        }
    }
}
