package app.imageload;

public final class RequestBuilder<TranscodeType>
        extends BaseRequestOptions<RequestBuilder<TranscodeType>, TranscodeType> {
}
