// Stand-in for the app's backend (not available here): the in-memory state of StubServer.
package com.dravetix.stub.server;

import java.util.*;

/** Everything the stand-in backend knows; StubServer guards it with one lock. */
class State {
    static class User {
        String password;
        boolean share = true;
        /** Users this user follows, in the order added, to the remark this user gave them (null until set). */
        final Map<String, String> friends = new LinkedHashMap<>();
        /** Stored locations, oldest first: {latituide, logituide, address, locationTime}. */
        final List<Map<String, Object>> locations = new ArrayList<>();
        /** Expiry (millis) of the LOCATION feature, or null when never held. */
        Long locationExpire;
    }

    static class FriendRequest {
        final long id;
        final String from, to;
        boolean pending = true;

        FriendRequest(long id, String from, String to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }
    }

    static class LocationRequest {
        final String from, to;

        LocationRequest(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    static class Product {
        final long id;
        final String name, price;
        final int days;

        Product(long id, String name, String price, int days) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.days = days;
        }
    }

    static class Order {
        String orderNo, owner, payType, phone, payInfo, status = "PENDING";
        long productId;
    }

    /** The server's catalogue. */
    static final List<Product> PRODUCTS = List.of(
            new Product(1, "月度会员", "12.00", 30),
            new Product(2, "季度会员", "30.00", 90),
            new Product(3, "年度会员", "98.00", 365));

    static Product product(long id) {
        for (Product p : PRODUCTS) if (p.id == id) return p;
        return null;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<FriendRequest> friendRequests = new ArrayList<>();
    /** Open location requests by requestCode; removed once answered. */
    final Map<String, LocationRequest> locationRequests = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, List<String[]>> outbox = new HashMap<>();
    final Map<String, String> config = new LinkedHashMap<>();
    Set<String> freeCities = new HashSet<>();
    long lastRequestId;
    long lastOrderSeq;
    /** When set, the server's clock (millis); null = the real clock. */
    Long fixedTime;
}
