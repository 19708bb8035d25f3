package com.garrobex.mobile.sdk;

/**
 * Posts events to the configured endpoint.
 */
public final class EventSender {

    /**
     * Every dispatch passes these same two helper instances to the transport.
     */
    public final NullDeserializer requests = new NullDeserializer();
    public final NoOpListener responses = new NoOpListener();

    public final HttpRequester transport;
    public final String sessionId;
    private final String endpoint;

    public EventSender(HttpRequester transport, String endpoint) {
        // Uses an empty session id, so error and notice events built here carry it.
        this(transport, "", endpoint);
    }

    public EventSender(HttpRequester client, String sessionId, String endpoint) {
        this.transport = client;
        this.sessionId = sessionId;
        this.endpoint = endpoint;
    }

    /**
     * Sends an event to the server.
     * 
     * @param event
     *            to be sent
     */
    public final void send(Event event) {
        dispatch(event, new EventserviceParsingErrorSerializer());
    }

    /**
     * Every event goes to the one endpoint given at construction; only the serializer differs.
     */
    public final <T> void dispatch(T body, Serializer<T> serializer) {
        transport.post(endpoint, body, serializer, requests, responses);
    }

    /**
     * Sends an error event built from the session id, the given type and the exception text.
     * 
     * @param type
     *            - type of ad
     * @param exception
     *            - exception text
     */
    public final void sendEvent(String type, String exception) {
        // The session id is fixed at construction and added to each error event.
        dispatch(new OmSdkErrorEvent(sessionId, type, exception), new OmSdkErrorSerializer());
    }

    public final void sendNotice(String type, String description) {
        // Notices use the same session id with their own serializer.
        dispatch(new NoticeEvent(sessionId, type, description), new VideoServiceParsingErrorSerializer());
    }
}
