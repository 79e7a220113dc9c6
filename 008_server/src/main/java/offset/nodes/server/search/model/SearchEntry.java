package offset.nodes.server.search.model;

public class SearchEntry {
    SearchType type;
    String value;
    
    public void setType(SearchType type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public SearchType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
