/*
 * Controls an encoding job: attach one listener, or stop the job.
 */
package mobi.alriro.ffplayerlib.core;

public interface CodingController {
    void setCodingListener(CodingListener listener);
    void stopCoding();
}
