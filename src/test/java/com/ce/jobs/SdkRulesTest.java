/*
 * Calls the SDK's bound services the way the app's screens do and checks what reaches their
 * listeners. bind starts each service through the application and takes the instance from its
 * LocalBinder. Listeners append results or errors to a list, and ServiceHarness is idled before
 * the list's content and order are asserted. Several tests send requests of one or more kinds
 * before any reply comes back. Some point SDKContext's base URL at an unreachable address while
 * only the next queued request runs, so exactly that one fails, and then check that each reply
 * reaches its own listener once. Other tests round-trip domain objects through a Parcel, read
 * cached catalogs, and check stored display messages. The access token and base URL live in the
 * shared SDKContext instance and are set per test.
 */
package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedOffersResponse;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.mobilelist.CacheCatalogs;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderStatus;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.ce.sdk.domain.point.PointHistory;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.appcontent.ActivityBasedOffersListener;
import com.ce.sdk.services.appcontent.AppContentListener;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.appcontent.AppOffersListener;
import com.ce.sdk.services.language.RetrieveMessageListener;
import com.ce.sdk.services.language.RetrieveMessageService;
import com.ce.sdk.services.message.DistributedMessageListener;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.services.oauth.VerifyAccountListener;
import com.ce.sdk.services.oauth.VerifyAccountService;
import com.ce.sdk.services.offers.DistributedOfferListener;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.offers.ExpiredOffersListener;
import com.ce.sdk.services.offers.GetExpiredOffersService;
import com.ce.sdk.services.offers.GetNewOffersService;
import com.ce.sdk.services.offers.GetSavedOffersService;
import com.ce.sdk.services.offers.NewOffersListener;
import com.ce.sdk.services.offers.OfferDeleteStatusUpdateListener;
import com.ce.sdk.services.offers.OfferDeleteStatusUpdateService;
import com.ce.sdk.services.offers.OfferRedeemStatusUpdateListener;
import com.ce.sdk.services.offers.OfferRedeemStatusUpdateService;
import com.ce.sdk.services.offers.OfferSaveStatusUpdateListener;
import com.ce.sdk.services.offers.OfferSaveStatusUpdateService;
import com.ce.sdk.services.offers.SavedOffersListener;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.CopyOrderService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferApplyService;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.point.PointSummaryListener;
import com.ce.sdk.services.stores.OutOfStockListener;
import com.ce.sdk.services.stores.OutOfStockService;
import com.ce.sdk.services.stores.StoresListener;
import com.ce.sdk.services.stores.StoresService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.ce.sdk.util.RestTemplateFactory;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.AbstractClientHttpResponse;
import org.springframework.http.client.ClientHttpRequestInterceptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;

/** The SDK's rules, through its bound services as the app's screens call them, against the backend stand-in. */
public class SdkRulesTest extends AppTestCase {

    /**
     * Checks how an expired token is handled. The app holds a session, and the backend is made to
     * reject its access token. One details call must fail with INVALID_TOKEN and fire the local
     * auth-error broadcast exactly once. Afterwards a different token must sit in both SDKContext
     * and the app session, and a second details call must succeed.
     */
    @Test
    public void unauthorizedAnswerRaisesTheAuthErrorBroadcastAndTheAppRefreshes() throws Exception {
        AuthenticationResponse session = authenticate("jane@example.com", "Passw0rd!");
        // Hands the session to the app so that its handling of the auth-error broadcast has a
        // session to renew.
        IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(session);
        List<Intent> authErrors = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                authErrors.add(intent);
            }
        }, new IntentFilter(RestTemplateFactory.BROADCAST_ACTION_AUTH_ERROR));

        // From here on the backend rejects the session's current token, which the failing call
        // below relies on.
        backend.expireAccessTokens();
        IncentivioException error = (IncentivioException) userDetails();
        assertEquals("INVALID_TOKEN", error.getErrorMessage());
        // Exactly one broadcast: the renewal that follows must not raise another.
        assertEquals(1, authErrors.size());

        // the app's receiver re-authenticates with the refresh token; the new token works
        String renewed = SDKContext.getContextInstance().getAccessToken();
        // The token read from SDKContext after the failed call must differ from the original one,
        // so a renewal has taken place.
        assertNotEquals(session.getAccessToken(), renewed);
        assertEquals(renewed, IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession().getAccessToken());
        assertEquals("jane@example.com", ((UserDetailsResponse) userDetails()).getEmail());
    }

    /**
     * Checks that error bodies from two different endpoints reach the listeners as
     * IncentivioException. The status code is INCENTIVIO_REST_CLIENT_EXCEPTION, the message is the
     * backend's error code, and the description is its text.
     */
    @Test
    public void backendErrorCodesReachTheListenersAsIncentivioExceptions() throws Exception {
        List<Object> results = new ArrayList<>();
        bind(AuthenticationService.class).setAuthenticationServiceListener(listener(results));
        bind(AuthenticationService.class).requestAuthenticationToken(new AuthenticationRequest("jane@example.com", "wrong-pass"), null);
        ServiceHarness.idle();
        // single also asserts that the failed sign-in produced exactly one callback.
        IncentivioException badPassword = (IncentivioException) single(results);
        assertEquals(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, badPassword.getStatusCode());
        assertEquals("INVALID_CREDENTIALS", badPassword.getErrorMessage());
        assertEquals("Bad credentials", badPassword.getErrorDescription());

        // another endpoint: a $5-off-over-$15 offer on a $3.99 order
        SDKContext.getContextInstance().setAccessToken(authenticate("jane@example.com", "Passw0rd!").getAccessToken());
        // The order is built through three services, each bound and awaited by its own helper:
        // create at store-1, add one drink, then apply the offer.
        String orderId = createOrder("store-1");
        addItem(orderId, "group-drinks", "item-lemonade", 1);
        IncentivioException notMet = (IncentivioException) applyOffer(orderId, "doffer-1", "offer-5off");
        assertEquals(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, notMet.getStatusCode());
        assertEquals("MIN_SUBTOTAL_NOT_MET", notMet.getErrorMessage());
        assertEquals("This offer can't be applied to the order", notMet.getErrorDescription());
    }

    /**
     * Renames a seeded account so its email contains a plus sign, then verifies it by code. The
     * renamed record must be marked verified. In URL form encoding a '+' decodes as a space, so
     * this checks the address reaches the backend as written.
     */
    @Test
    public void accountWithPlusInItsEmailVerifiesWithItsCode() throws Exception {
        backend.findUserByEmail("new.user@example.com").put("email", "new.user+1@example.com");
        assertEquals("verified", verifyCode("new.user+1@example.com", "123456"));
        assertTrue(backend.findUserByEmail("new.user+1@example.com").path("verified").asBoolean());
    }

    @Test
    public void requestsWithTheServerUnreachableReportAnError() throws Exception {
        SDKContext.getContextInstance().setBaseUrl("http://127.0.0.1:1"); // nothing listens there
        // The connection failure reaches onVerifyCodeError with a null message, which verifyCode
        // turns into "error: null" by string concatenation.
        assertEquals("error: null", verifyCode("new.user@example.com", "123456"));

        // the store list waits for an answer: an error must reach it too
        List<Object> results = new ArrayList<>();
        // The store list is a second service that must hear about the same connection failure,
        // instead of waiting forever.
        StoresService stores = bind(StoresService.class);
        stores.setStoresServiceListener(new StoresListener() {
            @Override
            public void onStoreServiceSuccess(StoresResponse storesResponse) {
                results.add(storesResponse);
            }

            @Override
            public void onStoreServiceError(IncentivioException exception) {
                results.add(exception.getErrorMessage());
            }
        });
        Paging paging = new Paging();
        paging.setCount(10);
        paging.setCurrentPage(1);
        // The location is a fresh Location with provider "network" and default coordinates. Only
        // the error path matters here.
        stores.getStores(new StoresRequest(paging, new android.location.Location("network"), 200000, false, false));
        ServiceHarness.idle();
        // Exactly one callback, the error branch, carrying the SDK's generic "Exception Occurred."
        // text.
        assertEquals("[Exception Occurred.]", String.valueOf(results));
    }

    /**
     * Checks three outcomes of the out-of-stock lookup: a normal answer, a request that throws,
     * and a 200 answer with an empty body. The two failures are injected through interceptors on
     * the shared authenticated RestTemplate.
     */
    @Test
    public void failedOutOfStockLookupsReachTheListenerAsIncentivioExceptions() throws Exception {
        List<Object> results = new ArrayList<>();
        OutOfStockService service = bind(OutOfStockService.class);
        service.setOutOfStockListener(new OutOfStockListener() {
            @Override
            public void onOutOfStockSuccess(OutOfStockResponse response) {
                results.add(response.getOutOfStockItemList());
            }

            @Override
            public void onOutOfStockError(IncentivioException e) {
                results.add(e.getStatusCode() + " " + e.getErrorMessage());
            }
        });
        service.getOutOfStockItems("store-1");
        ServiceHarness.idle();
        // The success branch adds the out-of-stock list itself, which is compared with a
        // one-element list.
        assertEquals(Collections.singletonList("item-kombucha"), single(results));

        // the request fails with an exception that carries no message
        results.clear();
        // The template's own interceptor list is changed in place, so the injected interceptor
        // affects every request made through that template until it is removed.
        List<ClientHttpRequestInterceptor> interceptors = RestTemplateFactory.getAuthRestTemplate().getInterceptors();
        // Put at index 0, it runs before the template's other interceptors, so the request fails
        // before anything is sent.
        ClientHttpRequestInterceptor failing = (request, body, execution) -> {
            throw new IllegalStateException();
        };
        interceptors.add(0, failing);
        try {
            service.getOutOfStockItems("store-1");
            ServiceHarness.idle();
        } finally {
            // Removal runs in finally, so later tests get the template unchanged even if the call
            // throws.
            interceptors.remove(failing);
        }
        // An exception with no message is reported with status INCENTIVIO_REST_CLIENT_EXCEPTION
        // and the generic "Exception Occurred." message.
        assertEquals(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION + " Exception Occurred.", single(results));

        // the backend answers with an empty body
        results.clear();
        // Answers 200 with zero body bytes without calling execution, so nothing reaches the
        // backend.
        ClientHttpRequestInterceptor empty = (request, body, execution) -> new AbstractClientHttpResponse() {
            @Override
            public int getRawStatusCode() {
                return 200;
            }

            @Override
            public String getStatusText() {
                return "OK";
            }

            @Override
            public void close() {
            }

            @Override
            public InputStream getBody() {
                return new ByteArrayInputStream(new byte[0]);
            }

            @Override
            public HttpHeaders getHeaders() {
                return new HttpHeaders();
            }
        };
        interceptors.add(0, empty);
        try {
            service.getOutOfStockItems("store-1");
            ServiceHarness.idle();
        } finally {
            interceptors.remove(empty);
        }
        // An empty body is reported through the error callback with RESULT_IS_EMPTY and "Empty
        // Response", not as a success carrying null.
        assertEquals(IncentivioException.RESULT_IS_EMPTY + " Empty Response", single(results));
    }

    /**
     * Puts a Spanish display message with seven euro signs and six em dashes into the backend's
     * data, retrieves all messages, and reads the stored row back. Each of those characters takes
     * three bytes in UTF-8, so any wrong decoding or byte-based cut changes the text.
     */
    @Test
    public void retrievedDisplayMessagesKeepTheirMultibyteCharacters() throws Exception {
        String text = "Precio: 10 € — 20 € — 30 € — 40 € — 50 € — 60 € — 70 €.";
        ((ObjectNode) backend.seed().path("displayMessages").path("es")).put("PRICE_NOTE", text);
        List<Object> results = new ArrayList<>();
        RetrieveMessageService service = bind(RetrieveMessageService.class);
        service.setRetrieveMessageListener(new RetrieveMessageListener() {
            @Override
            public void onMessageRetrieveError(IncentivioException exception) {
                results.add(exception);
            }

            @Override
            public void onMessageRetrieveSuccess() {
                results.add("retrieved");
            }
        });
        // The listener has no payload on success. The result is checked through the database row
        // instead.
        service.retrieveErrorMessages();
        ServiceHarness.idle();
        assertEquals("retrieved", single(results));
        // The row is selected by its error scenario key and language code.
        List<ErrorMessages> stored = ErrorMessageDb.getErrorMessageDb(app()).getErrorMessagesDao().queryBuilder()
                .where().eq("errorScenario", "PRICE_NOTE").and().eq("languageCode", "es").query();
        // Released before asserting, so a failing assertion below does not leave the database
        // helper held for later tests.
        ErrorMessageDb.releaseErrorMessageDb();
        assertEquals(text, stored.get(0).getMessage());
        // An empty default is returned when no checksum was saved, so the check fails if retrieval
        // stored nothing under that key.
        assertNotEquals("", app().getSharedPreferences("checksum", Context.MODE_PRIVATE).getString("checksum", ""));
    }

    /**
     * Round-trips objects whose lists and flags were set to null. Writing and reading them must
     * not throw, and every byte written must be read back. Nested nulls are covered through a
     * catalog holding a group, an item and an option subgroup.
     */
    @Test
    public void objectsWithUnsetListsAndFlagsGoThroughAParcel() {
        SubGroup options = new SubGroup();
        options.setApplicableOrderTypes(null);
        options.setExtendedAttributes(null);
        Item item = new Item();
        item.setApplicableOrderTypes(null);
        item.setOrderingChannels(null);
        item.setOptionGroups(Collections.singletonList(options));
        GroupResponse group = new GroupResponse();
        group.setApplicableOrderTypes(null);
        group.setItems(Collections.singletonList(item));
        CatalogResponse catalog = new CatalogResponse();
        catalog.setApplicableOrderTypes(null);
        catalog.setExtendedAttributes(null);
        catalog.setGroups(Collections.singletonList(group));
        // The single item survives the trip through all the nested levels.
        assertEquals(1, parcelled(catalog, CatalogResponse.CREATOR).getGroups().get(0).getItems().size());

        // An unset point count stays null after the trip.
        assertNull(parcelled(new PointHistory(), PointHistory.CREATOR).getCurrentPoints());
        // a config without the loyalty-card flag shows the card: it must stay unset, not become false
        assertNull(parcelled(new AppConfigResponse(), AppConfigResponse.CREATOR).isLoyaltyCard());
    }

    /**
     * Checks values that a parcel round trip has to keep: the out-of-stock flag, the PACKAGE item
     * type on both order item classes, offer type 4, and a delivery address street inside an
     * address list.
     */
    @Test
    public void aParcelKeepsStockItemTypeOfferTypeAndAddresses() {
        Item item = new Item();
        item.setOutOfStock(true);
        assertTrue(parcelled(item, Item.CREATOR).isOutOfStock());
        OrderItem orderItem = new OrderItem();
        orderItem.setItemType(ItemType.PACKAGE);
        assertEquals(ItemType.PACKAGE, parcelled(orderItem, OrderItem.CREATOR).getItemType());
        UpdateOrderItem update = new UpdateOrderItem();
        update.setItemType(ItemType.PACKAGE);
        assertEquals(ItemType.PACKAGE, parcelled(update, UpdateOrderItem.CREATOR).getItemType());
        OrderOffer offer = new OrderOffer();
        offer.setOfferType(4);
        assertEquals(4, parcelled(offer, OrderOffer.CREATOR).getOfferType());
        Address home = new Address();
        home.setStreet1("1 Kapiolani Blvd");
        AddressListResponse addresses = new AddressListResponse();
        addresses.setDeliveryAddressList(Collections.singletonList(home));
        assertEquals("1 Kapiolani Blvd", parcelled(addresses, AddressListResponse.CREATOR).getDeliveryAddressList().get(0).getStreet1());
    }

    /**
     * Inserts a cached catalog directly into the local database, then reads a subgroup that
     * inherits its parent's options. In the JSON, group-bowls offers group-sauce, and its subgroup
     * group-poke has its own group-protein and sets inheritParentOptions. Reading group-poke twice
     * must give [group-protein, group-sauce] on the second read as well, not [group-protein,
     * group-sauce, group-sauce], so the parent's options are added only once.
     */
    @Test
    public void aCachedSubgroupGetsItsParentsOptionsOnce() throws Exception {
        CacheCatalogs row = new CacheCatalogs();
        row.setStoreId("store-inherit");
        row.setCatalogId("catalog-inherit");
        row.setCatalogJson("{\"catalogId\": \"catalog-inherit\", \"groups\": [{\"groupId\": \"group-bowls\","
                + " \"optionGroups\": [{\"groupId\": \"group-sauce\"}], \"subGroups\": [{\"groupId\": \"group-poke\","
                + " \"inheritParentOptions\": true, \"optionGroups\": [{\"groupId\": \"group-protein\"}]}]}]}");
        DatabaseHelper.getDbHelper(app()).getCatalogDao().create(row);
        List<GroupResponse> results = new ArrayList<>();
        GroupRetrievalService service = bind(GroupRetrievalService.class);
        service.setGroupRetrievalListener(new GroupRetrievalListener() {
            @Override
            public void onSuccess(GroupResponse groupResponse) {
                results.add(groupResponse);
            }

            @Override
            public void onError(IncentivioException incentivioException) {
                // Any error reply throws, so it fails the test instead of being recorded.
                throw new AssertionError(incentivioException);
            }
        });
        // the group screen is opened twice
        service.getCachedGroupDetailsWithOptions("store-inherit", "group-poke");
        service.getCachedGroupDetailsWithOptions("store-inherit", "group-poke");
        ServiceHarness.idle();
        // One reply for each of the two calls.
        assertEquals(2, results.size());
        List<String> optionGroups = new ArrayList<>();
        for (SubGroup options : results.get(1).getOptionGroups()) {
            optionGroups.add(options.getGroupId());
        }
        assertEquals("[group-protein, group-sauce]", optionGroups.toString());
    }

    /**
     * Checks that two requests of the same kind sent back to back are each answered, in send
     * order. It then checks that a reply still pending when the service is destroyed is dropped,
     * while the same instance keeps serving new requests.
     */
    @Test
    public void overlappingRequestsOfOneKindEachReachTheListenerAlsoAfterTheServiceWasDestroyed() throws Exception {
        SDKContext.getContextInstance().setAccessToken(authenticate("jane@example.com", "Passw0rd!").getAccessToken());
        List<Object> results = new ArrayList<>();
        DistributedMessageService service = bind(DistributedMessageService.class);
        service.setDistributedMessageListener(new DistributedMessageListener() {
            @Override
            public void onDistributedMessageServiceSuccess(DistributedMessageResponse response) {
                results.add(response.getDistributedMessageId());
            }

            @Override
            public void onDistributedMessageServiceError(IncentivioException error) {
                results.add(error);
            }
        });
        // two messages opened one after the other, before the first answer is back
        service.getDistributedMessage(new DistributedMessageRequest("dmsg-1", "en"));
        service.getDistributedMessage(new DistributedMessageRequest("dmsg-2", "en"));
        ServiceHarness.idle();
        // Each message id appears once, in the order it was requested.
        assertEquals("[dmsg-1, dmsg-2]", String.valueOf(results));

        // the screen that bound it leaves with a request pending; another screen keeps the instance
        results.clear();
        service.getDistributedMessage(new DistributedMessageRequest("dmsg-1", "en"));
        // onDestroy is called directly on the instance, as when the screen that bound it goes
        // away. The dmsg-1 reply pending at that moment must not reach the listener.
        service.onDestroy();
        ServiceHarness.idle();
        service.getDistributedMessage(new DistributedMessageRequest("dmsg-2", "en"));
        ServiceHarness.idle();
        // Only the request made after onDestroy is answered.
        assertEquals("[dmsg-2]", String.valueOf(results));
    }

    /**
     * Two identical requests are pending together, and only the first runs while the base URL is
     * unreachable. The listener must get exactly one error and then one response, in that order,
     * so neither reply is lost or delivered twice.
     */
    @Test
    public void activityBasedOffersFetchedTwiceTogetherEachReachTheListenerOnce() throws Exception {
        SDKContext.getContextInstance().setAccessToken(authenticate("jane@example.com", "Passw0rd!").getAccessToken());
        List<Object> results = new ArrayList<>();
        ActivityBasedContentService service = bind(ActivityBasedContentService.class);
        service.setActivityBasedOffersListener(new ActivityBasedOffersListener() {
            @Override
            public void onActivityBasedOffersServiceSuccess(ActivityBasedOffersResponse response) {
                results.add(response);
            }

            @Override
            public void onActivityBasedOffersServiceError(IncentivioException e) {
                results.add(e);
            }
        });

        // two requests pending together; the first finds the server unreachable
        service.getActivityBasedOffers(new ActivityBasedContentRequest(new HashMap<>(), "en"));
        service.getActivityBasedOffers(new ActivityBasedContentRequest(new HashMap<>(), "en"));
        SDKContext.getContextInstance().setBaseUrl("http://127.0.0.1:1");
        // Between the two base URL changes only the next queued run executes, which is the first
        // request. idle then runs the second against the restored backend.
        ServiceHarness.runNextStartedService();
        SDKContext.getContextInstance().setBaseUrl(backend.url());
        ServiceHarness.idle();

        assertEquals(String.valueOf(results), 2, results.size());
        assertTrue(String.valueOf(results), results.get(0) instanceof IncentivioException);
        assertTrue(String.valueOf(results), results.get(1) instanceof ActivityBasedOffersResponse);
    }

    /**
     * Both requests fail because the token is not one the backend issued. The offers listener is
     * cleared before the replies arrive, so its error must be dropped instead of reaching the
     * content listener or crashing. Only the content error is recorded.
     */
    @Test
    public void errorReplyForARequestWhoseScreenClearedItsListenerIsDropped() throws Exception {
        SDKContext.getContextInstance().setAccessToken("expired-token");
        List<Object> results = new ArrayList<>();
        AppContentService service = bind(AppContentService.class);
        // the inbox asks for offers, then the home screen takes the service over as MainActivity does
        service.setAppOffersListener(new AppOffersListener() {
            @Override
            public void onAppOffersServiceSuccess(AppOffersResponse response) {
                results.add(response);
            }

            @Override
            public void onAppOffersServiceError(IncentivioException e) {
                results.add(e);
            }
        });
        Paging paging = new Paging();
        paging.setCount(10);
        paging.setCurrentPage(1);
        service.getAppOffers(new AppContentRequest("en", paging), false);
        service.setAppContentListener(new AppContentListener() {
            @Override
            public void onAppContentServiceSuccess(AppContentResponse response) {
                results.add(response);
            }

            @Override
            public void onAppContentServiceError(IncentivioException e) {
                results.add(e.getErrorMessage());
            }
        });
        // Clearing the offers listener while the offers request is pending, before the content
        // request, is the condition under test.
        service.setAppOffersListener(null);
        service.getAppContents(new AppContentRequest("en", paging), false);
        ServiceHarness.idle();
        assertEquals("[INVALID_TOKEN]", String.valueOf(results));
    }

    /**
     * Checks that a failed catalog refresh for a location the backend refuses does not keep a
     * later cached-catalog request for a known location from answering. The listener is set again
     * before each call, as each screen sets its own.
     */
    @Test
    public void failedMenuUpdateLeavesTheNextCatalogRequestItsCatalogs() throws Exception {
        List<Object> results = new ArrayList<>();
        CatalogRetrievalListener listener = new CatalogRetrievalListener() {
            @Override
            public void onSuccess(CatalogResponse[] catalogResponse) {
                // A null array is recorded as "no catalogs", so an empty success can be told apart
                // from a catalog id.
                results.add(catalogResponse == null ? "no catalogs" : catalogResponse[0].getCatalogId());
            }

            @Override
            public void onError(IncentivioException incentivioException) {
                results.add(incentivioException.getErrorMessage());
            }
        };
        CatalogRetrievalService service = bind(CatalogRetrievalService.class);
        // the order screen refreshes the menu of a location the backend rejects
        service.setCatalogRetrievalListener(listener);
        service.loadCatalog("store-9");
        ServiceHarness.idle();
        // then the menu screen asks for the cached catalogs of a known location
        service.setCatalogRetrievalListener(listener);
        service.getCacheCatalogs("store-1");
        ServiceHarness.idle();
        // The first call's error and the second call's catalog id, each exactly once and in call
        // order.
        assertEquals("[INVALID_LOCATION, catalog-main]", String.valueOf(results));
    }

    /**
     * Two offer fetches and one status update are sent on one bound service before any reply. Each
     * reply has to go to the listener of its own kind: both ids in send order, then the status
     * update's code.
     */
    @Test
    public void requestsPendingTogetherOnOneBoundServiceEachGetTheirOwnReply() throws Exception {
        SDKContext.getContextInstance().setAccessToken(authenticate("jane@example.com", "Passw0rd!").getAccessToken());
        List<Object> results = new ArrayList<>();
        DistributedOfferService service = bind(DistributedOfferService.class);
        service.setDistributedOfferListener(new DistributedOfferListener() {
            @Override
            public void onDistributedOfferServiceSuccess(DistributedOfferResponse response) {
                results.add(response.getDistributedOfferId());
            }

            @Override
            public void onDistributedOfferServiceError(IncentivioException e) {
                results.add(e);
            }
        });
        service.setDistributedOfferUpdateStatusListener(new DistributedOfferUpdateStatusListener() {
            @Override
            public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse response) {
                results.add("status " + response.getStatusCode());
            }

            @Override
            public void onDistributedOfferUpdateStatusError(IncentivioException e) {
                results.add(e);
            }
        });

        // an offer screen opens two offers and marks one read before any reply is back
        service.getDistributedOffer(new DistributedOfferRequest("doffer-1", "en"));
        service.getDistributedOffer(new DistributedOfferRequest("doffer-2", "en"));
        service.updateDistributedOfferStatus(new DistributedOfferStatusUpdateRequest("doffer-1", "READ"));
        ServiceHarness.idle();
        // The status update's success is recorded as its HTTP-style code, 200 here.
        assertEquals(java.util.Arrays.asList("doffer-1", "doffer-2", "status 200"), results);
    }

    /**
     * Sends a list fetch and a delete together, then two adds one after the other. Each action's
     * result must reach the actions listener once. The list fetched during the delete must still
     * reach the list listener and not be counted as an action result.
     */
    @Test
    public void addressActionsReachTheListenerOnceEachAlsoWithTheListFetchedMeanwhile() throws Exception {
        SDKContext.getContextInstance().setAccessToken(authenticate("jane@example.com", "Passw0rd!").getAccessToken());
        List<Object> results = new ArrayList<>();
        AddressesService service = bind(AddressesService.class);
        service.setAddressesListener(new AddressesListener() {
            @Override
            public void onAddressListServiceSuccess(AddressListResponse response) {
                results.add("list of " + response.getDeliveryAddressList().size());
            }

            @Override
            public void onAddressListError(IncentivioException e) {
                results.add(e);
            }
        });
        service.setAddressActionsListener(new AddressActionsListener() {
            @Override
            public void onAddAddressSuccess() {
                results.add("added");
            }

            @Override
            public void onAddAddressError(IncentivioException e) {
                results.add(e);
            }

            @Override
            public void onEditAddressSuccess() {
                results.add("edited");
            }

            @Override
            public void onEditAddressError(IncentivioException e) {
                results.add(e);
            }

            @Override
            public void onDeleteAddressSuccess() {
                results.add("deleted");
            }

            @Override
            public void onDeleteAddressError(IncentivioException e) {
                results.add(e);
            }
        });

        // the address settings connect with a delete waiting: the list and the delete go out together
        service.getAddressList();
        service.deleteAddress("address-1");
        ServiceHarness.idle();
        // The list still holds the one seeded address when it is read, and the delete is reported
        // once after it.
        assertEquals("[list of 1, deleted]", String.valueOf(results));

        // two addresses added one after the other
        results.clear();
        for (String alias : new String[]{"Office", "Gym"}) {
            Address address = new Address();
            address.setAddressAlias(alias);
            address.setStreet1("1700 Lincoln St");
            service.addNewAddress(address);
            // Each add is idled before the next one, so the two adds never overlap. The check is
            // that each is reported exactly once.
            ServiceHarness.idle();
        }
        // Two adds give two "added" entries, with no extra callback from the list listener.
        assertEquals("[added, added]", String.valueOf(results));
    }

    /**
     * A redeem and a delete on two different services are pending together. Only the delete runs
     * while the server is unreachable, and each listener must hear its own reply once.
     */
    @Test
    public void offerRedeemAndDeleteUpdatesPendingTogetherEachReachOnlyTheirOwnListener() throws Exception {
        SDKContext.getContextInstance().setAccessToken(authenticate("jane@example.com", "Passw0rd!").getAccessToken());
        List<Object> results = new ArrayList<>();
        OfferRedeemStatusUpdateService redeem = bind(OfferRedeemStatusUpdateService.class);
        redeem.setOfferRedeemStatusUpdateListener(new OfferRedeemStatusUpdateListener() {
            @Override
            public void onOfferRedeemStatusUpdateSuccess(OfferStatusUpdateResponse response) {
                results.add("redeem: " + response.getStatusCode());
            }

            @Override
            public void onOfferRedeemStatusUpdateError(IncentivioException e) {
                results.add("redeem: " + e.getErrorMessage());
            }
        });
        OfferDeleteStatusUpdateService delete = bind(OfferDeleteStatusUpdateService.class);
        delete.setOfferDeleteStatusUpdateListener(deleteListener(results));

        // an offer redeemed and another deleted before either reply is back: the redeem is answered
        // first (run here, its reply not yet delivered), then the delete finds the server unreachable
        redeem.offerRedeemStatusUpdate(new OfferStatusUpdateRequest("offer-5off", null, "merchant-1", "user-1"));
        delete.offerDeleteStatusUpdate(new OfferStatusUpdateRequest("offer-10pct", null, "merchant-1", "user-1"));
        ServiceHarness.runNextStartedService();
        SDKContext.getContextInstance().setBaseUrl("http://127.0.0.1:1");
        ServiceHarness.idle();
        assertEquals(String.valueOf(results), 2, results.size());
        // Only the prefix of the redeem entry is checked, so either a status code or an error
        // message from the backend passes. What matters is that it arrives first and on the redeem
        // listener.
        assertTrue(String.valueOf(results), String.valueOf(results.get(0)).startsWith("redeem: "));
        // The delete's connection failure comes through with the message "No
        // OffersExpiredResponse".
        assertEquals("delete: No OffersExpiredResponse", results.get(1));
    }

    /**
     * A delete, a save and the three offer list fetches are pending together on five bound
     * services. The expected string fixes both the order and one entry per listener: a second
     * delivery or a reply on the wrong listener changes it.
     */
    @Test
    public void offerSaveAndTheOfferListsEachReachTheirListener() throws Exception {
        SDKContext.getContextInstance().setAccessToken(authenticate("jane@example.com", "Passw0rd!").getAccessToken());
        List<Object> results = new ArrayList<>();
        OfferDeleteStatusUpdateService delete = bind(OfferDeleteStatusUpdateService.class);
        delete.setOfferDeleteStatusUpdateListener(deleteListener(results));
        OfferSaveStatusUpdateService save = bind(OfferSaveStatusUpdateService.class);
        save.setOfferSaveStatusUpdateListener(new OfferSaveStatusUpdateListener() {
            @Override
            public void onOfferSaveStatusUpdateSuccess(OfferStatusUpdateResponse response) {
                results.add("save: " + response.getStatusCode());
            }

            @Override
            public void onOfferSaveStatusUpdateError(IncentivioException e) {
                results.add("save: " + e.getErrorMessage());
            }
        });
        GetNewOffersService newOffers = bind(GetNewOffersService.class);
        newOffers.setNewOffersListener(new NewOffersListener() {
            @Override
            public void onGetNewOffersSuccess(OffersResponse response) {
                results.add("new: " + response);
            }

            @Override
            public void onGetNewOffersError(IncentivioException e) {
                results.add("new: " + e.getErrorMessage());
            }
        });
        GetSavedOffersService savedOffers = bind(GetSavedOffersService.class);
        savedOffers.setSavedOffersListener(new SavedOffersListener() {
            @Override
            public void onGetSavedOffersSuccess(OffersResponse response) {
                results.add("saved: " + response);
            }

            @Override
            public void onGetSavedOffersError(IncentivioException e) {
                results.add("saved: " + e.getErrorMessage());
            }
        });
        GetExpiredOffersService expiredOffers = bind(GetExpiredOffersService.class);
        expiredOffers.setExpiredOffersListener(new ExpiredOffersListener() {
            @Override
            public void onGetExpiredOffersSuccess(OffersResponse response) {
                results.add("expired: " + response);
            }

            @Override
            public void onGetExpiredOffersError(IncentivioException e) {
                results.add("expired: " + e.getErrorMessage());
            }
        });

        // an offer deleted and another saved while the offers screen loads its three lists: the delete
        // is answered first (run here, the server unreachable), the rest by the stand-in, which has no
        // offers-api routes and answers each not found; every listener hears its own answer once
        delete.offerDeleteStatusUpdate(new OfferStatusUpdateRequest("offer-10pct", null, "merchant-1", "user-1"));
        save.offerSaveStatusUpdate(new OfferStatusUpdateRequest("offer-5off", null, "merchant-1", "user-1"));
        newOffers.getNewOffers(new OffersRequest("user-1", 1));
        savedOffers.getSavedOffers(new OffersRequest("user-1", 1));
        expiredOffers.getExpiredOffers(new OffersRequest("user-1", 1));
        SDKContext.getContextInstance().setBaseUrl("http://127.0.0.1:1");
        ServiceHarness.runNextStartedService();
        SDKContext.getContextInstance().setBaseUrl(backend.url());
        ServiceHarness.idle();
        // Each listener's prefix shows which listener got the reply. The delete failed on the
        // connection, and the rest got NOT_FOUND from the backend.
        assertEquals("[delete: No OffersExpiredResponse, save: NOT_FOUND, new: NOT_FOUND, saved: NOT_FOUND, expired: NOT_FOUND]",
                String.valueOf(results));
    }

    /**
     * Replies arrive while neither service has a listener set: a copy of an unknown order, and an
     * account verification. Idling must not throw. A later verification through the helper, which
     * sets a listener first, must still get exactly one callback.
     */
    @Test
    public void aReplyArrivingBeforeAnyListenerIsSetDoesNotCrashTheApp() throws Exception {
        SDKContext.getContextInstance().setAccessToken(authenticate("jane@example.com", "Passw0rd!").getAccessToken());
        bind(CopyOrderService.class).copyOrder("order-unknown");
        VerifyAccountService verify = bind(VerifyAccountService.class);
        verify.verifyCode("jane@example.com", "000000");
        ServiceHarness.idle();

        // the service still answers once a screen sets its listener
        verifyCode("jane@example.com", "000000");
    }

    /**
     * Two detail fetches and an update are pending together, and the first fetch runs while the
     * server is unreachable. The shared listener must then get one error, one details response and
     * one update response, in that order.
     */
    @Test
    public void accountDetailsFetchedTwiceAndUpdatedTogetherEachReachTheListenerOnce() throws Exception {
        SDKContext.getContextInstance().setAccessToken(authenticate("jane@example.com", "Passw0rd!").getAccessToken());
        List<Object> results = new ArrayList<>();
        UserManagementService service = bind(UserManagementService.class);
        service.setUserManagementListener(userManagementListener(results));
        UpdateUserDetailsRequest update = new UpdateUserDetailsRequest();
        update.setFirstName("Jane");
        update.setLastName("Doe");
        update.setEmail("jane@example.com");
        update.setPhoneNumber("3035550101");

        // the settings screen's two calls and one more fetch, all sent before any answer arrives;
        // the first fetch finds the server unreachable
        service.getUserAccountDetails();
        service.getUserAccountDetails();
        service.updateUserAccountDetails(update);
        SDKContext.getContextInstance().setBaseUrl("http://127.0.0.1:1");
        ServiceHarness.runNextStartedService();
        SDKContext.getContextInstance().setBaseUrl(backend.url());
        ServiceHarness.idle();

        // Three callbacks for three requests: none lost, none repeated.
        assertEquals(String.valueOf(results), 3, results.size());
        assertTrue(String.valueOf(results), results.get(0) instanceof IncentivioException);
        assertTrue(String.valueOf(results), results.get(1) instanceof UserDetailsResponse);
        assertTrue(String.valueOf(results), results.get(2) instanceof UpdateUserDetailsResponse);
    }

    /**
     * A point summary requested after the backend stopped accepting the session's token must reach
     * the summary listener with INVALID_TOKEN exactly once. The app session is registered first,
     * as in the auth-error test above.
     */
    @Test
    public void failedPointSummaryReachesTheSummaryListener() throws Exception {
        AuthenticationResponse session = authenticate("jane@example.com", "Passw0rd!");
        IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(session);
        List<Object> results = new ArrayList<>();
        PointService service = bind(PointService.class);
        service.setPointSummaryListener(new PointSummaryListener() {
            @Override
            public void pointSummarySuccess(PointSummaryResponse response) {
                results.add(response);
            }

            @Override
            public void pointSummaryError(IncentivioException e) {
                results.add(e);
            }
        });

        backend.expireAccessTokens();
        service.getPointSummary();
        ServiceHarness.idle();

        IncentivioException error = (IncentivioException) single(results);
        assertEquals("INVALID_TOKEN", error.getErrorMessage());
    }

    // ---- helpers: bind as the screens do, set the listener, call, let the services run

    private static Application app() {
        // The Robolectric application that services are bound through and that the databases and
        // preferences come from.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Binds with BIND_AUTO_CREATE and takes the instance from the service's LocalBinder when the
     * connection reports in. A one-element array holds the instance because the anonymous
     * connection can only write to an effectively final variable. The connection is never unbound
     * here, so the service stays bound for the rest of the test.
     */
    @SuppressWarnings("unchecked")
    private static <S extends Service> S bind(Class<S> type) {
        Object[] bound = new Object[1];
        app().bindService(new Intent(app(), type), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = ((LocalBinder<S>) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Lets the bind complete so onServiceConnected has run before the instance is checked.
        ServiceHarness.idle();
        assertNotNull("not bound: " + type.getSimpleName(), bound[0]);
        // type.cast fails with ClassCastException if the binder hands back another service class.
        return type.cast(bound[0]);
    }

    private static Object single(List<Object> results) {
        // The failure message prints the whole list, so an unexpected extra callback shows up in
        // the output.
        assertEquals(String.valueOf(results), 1, results.size());
        return results.get(0);
    }

    private static AuthenticationServiceListener listener(List<Object> results) {
        // Both callbacks append the raw object, so callers tell success from failure by its type.
        return new AuthenticationServiceListener() {
            @Override
            public void onAuthenticationServiceSuccess(AuthenticationResponse response) {
                results.add(response);
            }

            @Override
            public void onAuthenticationServiceError(IncentivioException e) {
                results.add(e);
            }
        };
    }

    /**
     * Binds a fresh authentication service and signs in. It fails the test unless exactly one
     * callback came and it was a success. Callers choose whether the returned token goes onto
     * SDKContext or into the app session.
     */
    private static AuthenticationResponse authenticate(String email, String password) throws IncentivioException {
        List<Object> results = new ArrayList<>();
        AuthenticationService service = bind(AuthenticationService.class);
        service.setAuthenticationServiceListener(listener(results));
        service.requestAuthenticationToken(new AuthenticationRequest(email, password), null);
        ServiceHarness.idle();
        Object result = single(results);
        assertTrue(String.valueOf(result), result instanceof AuthenticationResponse);
        return (AuthenticationResponse) result;
    }

    /** The signed-in user's details, or the IncentivioException the listener got. */
    private static Object userDetails() throws IncentivioException {
        // Returns whichever single callback came, so callers cast it to UserDetailsResponse or
        // IncentivioException as they expect.
        List<Object> results = new ArrayList<>();
        UserManagementService service = bind(UserManagementService.class);
        service.setUserManagementListener(userManagementListener(results));
        service.getUserAccountDetails();
        ServiceHarness.idle();
        return single(results);
    }

    /**
     * Creates an open pickup order at the given location, using the SDK's client id, and returns
     * its id. An error reply fails the cast to CreateOrderResponse.
     */
    private static String createOrder(String storeId) throws IncentivioException {
        List<Object> results = new ArrayList<>();
        CreateOrderService service = bind(CreateOrderService.class);
        service.setOrderCreationListener(new OrderCreationListener() {
            @Override
            public void onOrderCreationSuccess(CreateOrderResponse result) {
                results.add(result);
            }

            @Override
            public void onOrderCreationError(IncentivioException e) {
                results.add(e);
            }
        });
        Order order = new Order();
        order.setClientId(SDKContext.getContextInstance().getClientId());
        order.setLocationId(storeId);
        order.setStatus(OrderStatus.OPEN);
        order.setOrderType("PICKUP");
        service.createOrder(order);
        ServiceHarness.idle();
        return ((CreateOrderResponse) single(results)).getOrderId();
    }

    /**
     * Adds an item from catalog-main with no options. An error reply fails the cast to
     * AddOrderItemResponse.
     */
    private static AddOrderItemResponse addItem(String orderId, String groupId, String itemId, int quantity) throws IncentivioException {
        List<Object> results = new ArrayList<>();
        AddOrderItemService service = bind(AddOrderItemService.class);
        service.setAddOrderItemListener(new AddOrderItemListener() {
            @Override
            public void onOrderItemAddSuccess(AddOrderItemResponse response) {
                results.add(response);
            }

            @Override
            public void onOrderItemAddError(IncentivioException e) {
                results.add(e);
            }
        });
        AddOrderItemRequest request = new AddOrderItemRequest();
        request.setGroupId(groupId);
        request.setItemId(itemId);
        request.setQuantity(quantity);
        request.setCatalogId("catalog-main");
        request.setOptions(new ArrayList<>());
        service.addOrderItem(orderId, request);
        ServiceHarness.idle();
        return (AddOrderItemResponse) single(results);
    }

    /** The apply response, or the IncentivioException the listener got. */
    private static Object applyOffer(String orderId, String distributedOfferId, String offerId) throws IncentivioException {
        // Applies the offer to the order and returns whatever single callback came, so callers
        // check for IncentivioException themselves.
        List<Object> results = new ArrayList<>();
        OrderOfferApplyService service = bind(OrderOfferApplyService.class);
        service.setOrderOfferApplyListener(new OrderOfferApplyListener() {
            @Override
            public void onGetOrderOfferApplySuccess(OrderOfferApplyResponse response) {
                results.add(response);
            }

            @Override
            public void onGetOrderOfferApplyError(IncentivioException e) {
                results.add(e);
            }
        });
        OrderOfferApplyRequest request = new OrderOfferApplyRequest();
        request.setDistributedOfferId(distributedOfferId);
        request.setOfferId(offerId);
        service.applyOrderOffers(request, orderId);
        ServiceHarness.idle();
        return single(results);
    }

    /** "verified", or "error: " and the message the listener got. */
    private static Object verifyCode(String email, String code) throws IncentivioException {
        // A new listener is set on each call, so a service bound earlier in the same test answers
        // this verification through it.
        List<Object> results = new ArrayList<>();
        VerifyAccountService service = bind(VerifyAccountService.class);
        service.setVerifyCodeListener(new VerifyAccountListener() {
            @Override
            public void onVerifyCodeSuccess() {
                results.add("verified");
            }

            @Override
            public void onVerifyCodeError(String message) {
                results.add("error: " + message);
            }
        });
        service.verifyCode(email, code);
        ServiceHarness.idle();
        return single(results);
    }

    /** The object as another screen gets it back from an intent or saved state; the parcel must be read whole. */
    private static <T extends Parcelable> T parcelled(T object, Parcelable.Creator<T> creator) {
        // Writes the object, rewinds to offset 0 and reads it back through the creator. dataAvail
        // must then be 0: any bytes left over mean the reader read less than the writer wrote. The
        // parcel is recycled even if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            T copy = creator.createFromParcel(parcel);
            assertEquals(0, parcel.dataAvail());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Shared by the two offer tests so both record a delete's outcome with the same "delete: "
     * prefix their expected strings use.
     */
    private static OfferDeleteStatusUpdateListener deleteListener(List<Object> results) {
        return new OfferDeleteStatusUpdateListener() {
            @Override
            public void onOfferDeleteStatusUpdateSuccess(OfferStatusUpdateResponse response) {
                results.add("delete: " + response.getStatusCode());
            }

            @Override
            public void onOfferDeleteStatusUpdateError(IncentivioException e) {
                results.add("delete: " + e.getErrorMessage());
            }
        };
    }

    /**
     * All four callbacks append the raw object, so tests tell fetches from updates, and errors
     * from successes, by their types.
     */
    private static UserManagementListener userManagementListener(List<Object> results) {
        return new UserManagementListener() {
            @Override
            public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse response) {
                results.add(response);
            }

            @Override
            public void onUpdateUserDetailsError(IncentivioException e) {
                results.add(e);
            }

            @Override
            public void onGetUserDetailsSuccess(UserDetailsResponse response) {
                results.add(response);
            }

            @Override
            public void onGetUserDetailsError(IncentivioException e) {
                results.add(e);
            }
        };
    }
}
