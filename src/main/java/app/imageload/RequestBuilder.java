/*
 * Adds no members. The self type makes inherited Glide option setters return RequestBuilder.
 */
package app.imageload;

import com.bumptech.glide.request.BaseRequestOptions;

public final class RequestBuilder<TranscodeType>
        extends BaseRequestOptions<RequestBuilder<TranscodeType>> {
}
