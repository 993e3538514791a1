// The backend stand-in for the app's tests and start: the list of areas whose routes it serves.
// Each area is one *Api class with a static register(Router); add one line here per new area.
package server;

final class Routes {

    private Routes() {
    }

    static void register(Router router) {
        CommonApi.register(router);
        CatalogApi.register(router);
        CartApi.register(router);
        OrderApi.register(router);
        AddressApi.register(router);
        AccountApi.register(router);
        MemberApi.register(router);
        ProductApi.register(router);
        OrdersApi.register(router);
        AppointmentApi.register(router);
        CommunityApi.register(router);
        FamilyApi.register(router);
        WalletApi.register(router);
    }
}
