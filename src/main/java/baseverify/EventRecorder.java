package baseverify;

import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;

/**
 * Short form of RecordService.recordEvent: the event name, then alternating keys and values.
 */
public class EventRecorder {
    public static void record(String... eventAndParams) {
        String[] params = new String[eventAndParams.length - 1];
        System.arraycopy(eventAndParams, 1, params, 0, params.length);
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, eventAndParams[0], params);
    }
}
