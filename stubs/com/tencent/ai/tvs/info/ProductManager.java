// Stand-in for the Tencent TVS sign-in SDK (com.tencent.ai.tvs), a sign-in service that is not rebuilt:
// the product (speaker) the app signs in for.
package com.tencent.ai.tvs.info;

public class ProductManager {
    private static final ProductManager INSTANCE = new ProductManager();

    public String productId;
    public String dsn;

    public static ProductManager getInstance() {
        return INSTANCE;
    }
}
