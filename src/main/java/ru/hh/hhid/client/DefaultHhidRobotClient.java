/*
 * Implements the robot API over a Jersey WebResource. generateRequestDetails posts to token/ and
 * builds new request details from the returned token, keeping the current address and request id.
 * loginRobot first generates such details and stores them in the mutable requestDetails field that
 * details() exposes to the base class. It then posts the email and password form to session with
 * those details as headers. Error responses are closed, mapped to 5xx or unauthorized exceptions,
 * and otherwise rethrown unchanged.
 */
package ru.hh.hhid.client;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;

public final class DefaultHhidRobotClient extends HhidClientBase implements HhidRobotClient {

  private final WebResource resource;
  private RequestDetails requestDetails;

  DefaultHhidRobotClient(WebResource resource, RequestDetails requestDetails, String apiKey) {
    super(apiKey);
    this.resource = cloneWebResource(resource);
    this.requestDetails = requestDetails;
  }

  @Override
  protected RequestDetails details() {
    return requestDetails;
  }

  @Override
  public RequestDetails generateRequestDetails() {
    try {
      String token = resource.path("token/").post(String.class);
      // The uid is the token's first UID_LENGTH characters; a shorter token makes substring throw
      // StringIndexOutOfBoundsException.
      String uid = token.substring(0, RequestDetails.UID_LENGTH);
      return new RequestDetails(requestDetails.getAddress(), token, uid, requestDetails.getRequestId());
    }
    catch (UniformInterfaceException e) { // All 4xx and 5xx codes are "errors"
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrow5xxException(r);
      throw e; // Always throw!
    }
  }

  @Override
  public RequestDetails loginRobot(String email, String password) throws UnauthorizedException {
    try {
      requestDetails = generateRequestDetails();
      Form form = new Form();
      form.add("email", fixEmail(email));
      form.add("plainPassword", password);
      addDetails(resource.path("session"), requestDetails).post(form);
      return requestDetails;
    } catch (UniformInterfaceException e) { // All 4xx and 5xx codes are "errors"
      ClientResponse r = e.getResponse();
      r.close();
      maybeThrow5xxException(r);
      maybeThrowUnauthorizedException(r);
      throw e; // Always throw!
    }
  }

}
