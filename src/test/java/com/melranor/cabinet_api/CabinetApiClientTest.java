/*
 * Drives the app's singleton cabinet client against the server replacement held by AppTest. Each
 * test checks both the parsed responses and what the server recorded: requests, sessions, users,
 * the mail outbox and codes. Refusals from the cabinet arrive inside a CabinetResponse with
 * hasError set, so ok still passes them. fail is used only where the call itself must fail. The
 * access token lives in the client's token holder, which the shop client reads as well, so each
 * test clears it afterwards.
 */
package com.melranor.cabinet_api;

import static com.melranor.api.ApiClientTest.fail;
import static com.melranor.api.ApiClientTest.map;
import static com.melranor.api.ApiClientTest.ok;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melranor.AppTest;
import com.melranor.api.ApiClient;
import com.melranor.api.method_parameters.RegionModelParam;
import com.melranor.cabinet_api.models.request.CabinetAuthRequest;
import com.melranor.cabinet_api.models.request.RequestField;
import com.melranor.cabinet_api.models.response.CabinetProfileResponse;
import com.melranor.cabinet_api.models.response.CabinetResponse;
import com.melranor.cabinet_api.models.response.CabinetTokenResponse;
import com.melranor.cabinet_api.models.response.RegistrationResponse;
import com.melranor.cabinet_api.models.response.SignUpField;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's own CabinetApiClient, as ReferenceApplication initializes it, against the server replacement. */
public class CabinetApiClientTest extends AppTest {
    /**
     * The same instance is shared across tests, so a token set here survives unless signOut clears
     * it.
     */
    private final CabinetApiClient cabinet = CabinetApiClient.getInstance();

    @After
    public void signOut() {
        // Runs after every test; without it a token from one test would authenticate the next
        // test's calls.
        cabinet.getAccessTokenHolder().setAccessToken(null);
    }

    /**
     * The last five arguments are passed as null; only login and password are filled.
     */
    private CabinetResponse<CabinetTokenResponse> logIn(String login, String password) {
        return ok(cabinet.logInCabinet(new CabinetAuthRequest(login, password, null, null, null, null, null)));
    }

    /**
     * The newest recorded cabinet request; with no recorded request the index is -1 and get
     * throws.
     */
    private JsonObject lastCabinetCall() {
        List<JsonObject> calls = server.cabinetRequests();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void passwordLogInGivesATokenThatReadsTheProfileAndABadTokenNeedsAuth() {
        // A wrong password is a cabinet-level error: a message is set and there is no data.
        CabinetResponse<CabinetTokenResponse> wrong = logIn("test@example.com", "wrong");
        assertTrue(wrong.hasError());
        assertEquals("Wrong login or password", wrong.getErrorString());
        assertNull(wrong.getData());

        CabinetResponse<CabinetTokenResponse> login = logIn("test@example.com", "secret123");
        assertFalse(login.hasError());
        String token = login.getData().getAccessToken();
        // The server maps the issued token to user id "1", the account this login belongs to.
        assertEquals("1", server.sessions().get(token));
        // The request body carries the platform the client was initialized with.
        assertEquals("android", lastCabinetCall().getAsJsonObject("body").get("platform").getAsString());

        // Later calls read the token from the holder, so setting it here is what signs the client
        // in.
        cabinet.getAccessTokenHolder().setAccessToken(token);
        CabinetResponse<CabinetProfileResponse> read = ok(cabinet.getUserProfile());
        assertFalse(read.hasError());
        CabinetProfileResponse profile = read.getData();
        assertEquals("Test User", profile.name);
        assertEquals(500.0, profile.bonus.amount, 0.001);
        assertEquals(0.05, profile.discount.getValue(), 0.001);
        assertTrue(map(profile.getCabinetFields(), f -> f.getId() + "=" + f.getValue()).contains("email=test@example.com"));
        // The token is sent as the whole Authorization header value, with no prefix.
        assertEquals(token, lastCabinetCall().getAsJsonObject("headers").get("Authorization").getAsString());
        // The shop API client reads the same holder: its request carries this token as
        // cabinetToken.
        ok(ApiClient.getInstance().getShopInfo(new RegionModelParam(null)));
        assertEquals(token, server.requests().get(server.requests().size() - 1).get("cabinetToken").getAsString());

        // A token the server does not accept yields a cabinet error rather than a failed call.
        cabinet.getAccessTokenHolder().setAccessToken("tok-expired");
        CabinetResponse<CabinetProfileResponse> denied = ok(cabinet.getUserProfile());
        assertTrue(denied.hasError());
        assertEquals("Please sign in again", denied.getErrorString());
        assertNull(denied.getData());
    }

    @Test
    public void anErrorPageThatIsNotJsonFailsTheRequest() {
        // Every proxy method except getBaseUrl answers with the same page path, so each cabinet
        // call goes to a page that is not JSON.
        ProfileUrlsHolder urls = (ProfileUrlsHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ProfileUrlsHolder.class},
                (proxy, method, args) -> method.getName().equals("getBaseUrl") ? "http://localhost/" : "page/no-such-page");
        // Initializes the client anew with these URLs and passes the existing token holder, so
        // signOut still clears the same token.
        CabinetApiClient.init(new Gson(), "1", "android", "ru_RU", cabinet.getAccessTokenHolder(), urls, null);
        cabinet.getAccessTokenHolder().setAccessToken("tok-1");
        fail(cabinet.getUserProfile());
    }

    @Test
    public void registrationSendsACodeThatSignsTheNewUserIn() {
        List<SignUpField> fields = ok(cabinet.getRegistrationFields()).getData().getFields();
        // Fields come in the server's order, and only e-mail is marked for verification. For
        // example, an e-mail field with getNeedVerification true maps to "email:true".
        assertEquals(asList("name", "email:true", "phone", "password"), map(fields, f -> f.getId() + (f.getNeedVerification() ? ":true" : "")));

        Map<String, String> bad = new HashMap<>();
        bad.put("name", "Nina");
        bad.put("email", "nina-at-example");
        // The form lacks a password too, but the refusal names the e-mail.
        CabinetResponse<RegistrationResponse> refused = ok(cabinet.registerInCabinet(bad, null, null, null, null));
        assertTrue(refused.hasError());
        assertEquals("Enter a valid e-mail", refused.getErrorString());

        String mail = "nina@example.com";
        Map<String, String> form = new HashMap<>();
        form.put("name", "Nina");
        form.put("email", mail);
        form.put("password", "pw12345");
        // While verification is pending no token is issued; the returned fields list what must be
        // confirmed, here only e-mail.
        RegistrationResponse registered = ok(cabinet.registerInCabinet(form, null, "spb", null, null)).getData();
        assertNull(registered.getAccessToken());
        assertEquals(asList("email"), map(registered.getFields(), SignUpField::getId));
        assertNotNull(server.codeFor(mail));

        CabinetResponse<CabinetTokenResponse> wrongCode = ok(cabinet.postCode(new RequestField("wrong", "email", mail)));
        assertTrue(wrongCode.hasError());
        assertEquals("Wrong code", wrongCode.getErrorString());
        // Until the code is confirmed, the new account cannot log in.
        assertTrue(logIn(mail, "pw12345").hasError());

        // Remembering the outbox size lets the next line pick exactly the mail that getNewCode
        // sent.
        int sent = server.outbox().size();
        assertFalse(ok(cabinet.getNewCode(new RequestField("email", mail))).hasError());
        assertEquals(mail, server.outbox().get(sent).get("to").getAsString());
        // The code is read again after the resend, so it is whatever the server holds for this
        // address now.
        CabinetResponse<CabinetTokenResponse> verified = ok(cabinet.postCode(new RequestField(server.codeFor(mail), "email", mail)));
        assertFalse(verified.hasError());
        String token = verified.getData().getAccessToken();
        // The newly verified user is the last in the server's list, and the new token's session
        // points at its id.
        JsonObject user = server.users().get(server.users().size() - 1);
        assertEquals("Nina " + mail, user.get("name").getAsString() + " " + user.get("email").getAsString());
        assertEquals(user.get("id").getAsString(), server.sessions().get(token));
        assertFalse(logIn(mail, "pw12345").hasError());
    }
}
