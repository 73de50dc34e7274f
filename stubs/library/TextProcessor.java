/*
 * Replacement for the unpublished HTTP helper's callback: the body of a 2xx answer, or why the
 * request failed.
 */
package library;

public interface TextProcessor {
    void onSuccess(String responseText);

    void onFailure(String failInfo);
}
