package garratro.turboeditor.util.compat;

import java.util.ArrayList;
import java.util.List;

import garratro.turboeditor.util.TurboFile;

/**
 * Follows one transfer: the client reports each file and its progress here, collects the files
 * that already exist at the target with no chosen action, and checks isStopped between chunks.
 */
public class ProgressMonitor {

    public volatile boolean isStopped;
    private final List<TurboFile> ambiguosFiles = new ArrayList<>();

    public ProgressMonitor(IServerClient client) {
    }

    public void newFile(String name) {
    }

    public void willHaveToTransferMoreFiles(int howMany) {
    }

    public void percentDone(int percent) {
    }

    public void stopTransfer() {
        isStopped = true;
    }

    public List<TurboFile> getAmbiguosFiles() {
        return ambiguosFiles;
    }
}
