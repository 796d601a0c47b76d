package app.download;

/**
 * The clipboard monitor's shared state holder (ClipMonitorService.getInstance).
 */
public class ClipMonitorManager {
}
