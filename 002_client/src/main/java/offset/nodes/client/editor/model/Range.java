package offset.nodes.client.editor.model;

/**
 * A range of document offsets, usually the current selection or the content of an element.
 * The end offset is not required to lie after the start offset.
 */
public class Range {

    int startOffset;
    int endOffset;

    /**
     * Both offsets are stored as given. A caller that needs start before end must order them
     * itself.
     */
    public Range(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
