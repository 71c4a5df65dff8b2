package app.scan;

// Same document type row: front and back belong to the same kind of document
public class SameDocumentTypeUpdater implements Runnable {
    public final ScanResultFragment fragment;
    public final boolean sameDocumentType;

    public SameDocumentTypeUpdater(ScanResultFragment fragment, boolean sameDocumentType) {
        this.fragment = fragment;
        this.sameDocumentType = sameDocumentType;
    }

    @Override
    public void run() {
        // Applies the flag captured at construction to the document-type row each time this runs.
        fragment.setCheckResult(fragment.documentTypeText, sameDocumentType);
    }
}
