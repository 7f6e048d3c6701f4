/*
 * Holder for one render job: which PDF and page, at what size, whether to draw the sheet, the
 * annotations or both, and the callback that receives results and can ask to abort.
 */
package ca.mivitor.sheetmusicreader;

public class RenderRequest {

    String pdfUri;
    int pageNum;
    DimensionContainer.Sizes size;
    boolean renderSheet;
    boolean renderAnnotations;
    SheetFragment.CallbackInterface callback;

    public RenderRequest(String pdfUri, int pageNum,DimensionContainer.Sizes size, boolean renderSheet, boolean renderAnnotations, SheetFragment.CallbackInterface callback) {
        this.pdfUri = pdfUri;
        this.pageNum = pageNum;
        this.size = size;
        this.renderSheet = renderSheet;
        this.renderAnnotations = renderAnnotations;
        this.callback = callback;
    }

}
