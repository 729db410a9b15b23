package revised.standard.version.catholic.edition.fastedoverto;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service DisposEscap stops when the toolbar starts. It does no work of its own.
 */
public class SearcheBecause extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
