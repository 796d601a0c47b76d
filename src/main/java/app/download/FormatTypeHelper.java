package app.download;

import com.alvatix.extractor.pluginlib.models.Format;

/**
 * Names the kind of file a format gives, for reports.
 */
public class FormatTypeHelper {
    public interface TypeResolver {
        String resolveType(Format format);
    }

    public static final TypeResolver typeResolver = new TypeResolver() {
        @Override
        public String resolveType(Format format) {
            String type = format.getMediaType();
            return type.isEmpty() ? "other" : type;
        }
    };
}
