package app.imageload;

/**
 * Base of {@link RequestBuilder}: the options shared by image requests.
 * @param <T> the concrete subclass, returned by chained option setters
 * @param <TranscodeType> the type of resource the request is transcoded to
 */
public abstract class BaseRequestOptions<T extends BaseRequestOptions<T, TranscodeType>, TranscodeType> {
}
