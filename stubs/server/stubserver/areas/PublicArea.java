package stubserver.areas;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.BankServer;
import stubserver.Request;

/**
 * Part of the stand-in bank (stubs/server, see BankServer).
 * The public information screens' endpoints (plain GETs and one plain form post, answered with plain JSON):
 * product, benefit and partner categories, products and their details, the apply form, discount and EMI partners
 * with their logos, the help page, the phone book, offices, complaint cell, and branch / ATM / drop box places.
 */
public class PublicArea implements BankServer.Area {

    @Override
    public void register(BankServer server) {
        server.on("api/get_categories", this::categories);
        server.on("api/get_products", this::products);
        server.on("api/get_product_info", this::productInfo);
        server.on("postapi/applyProductRequest", this::apply);
        server.on("api/get_discount_partners", request -> partners(request, "discountPartners", "image"));
        server.on("api/get_zip_partners", request -> partners(request, "zipPartners", "merchant_image"));
        server.on("api/get_app_content", request -> list(request, "data",
                request.bank().find("appContent", "machine_name", request.param("machine_name"))));
        server.on("api/getEBLPhoneBook", request -> list(request, "phonebook", request.bank().find("phonebook", null, null)));
        server.on("api/getEBLOffices", request -> list(request, "offices", request.bank().find("offices", null, null)));
        server.on("api/getComplaintInfo", request -> list(request, "complaintInfo", request.bank().find("complaintInfo", null, null)));
        server.on("api/getBranchLocations", request -> list(request, "branch", request.bank().find("branchLocations", null, null)));
        server.on("api/getAtmLocations", request -> list(request, "ebl365", request.bank().find("atmLocations", null, null)));
        server.on("api/getDropboxLocation", request -> list(request, "ebldropbox", request.bank().find("dropboxLocations", null, null)));
        for (String collection : new String[]{"discountPartners", "zipPartners"}) {
            for (JSONObject partner : server.bank().find(collection, null, null)) {
                server.on(partner.optString(collection.equals("zipPartners") ? "merchant_image" : "image"), this::logo);
            }
        }
    }

    JSONObject list(Request request, String name, List<JSONObject> items) throws Exception {
        request.plain = true;
        return new JSONObject().put(name, new JSONArray(items));
    }

    /**
     * The categories of a type under a parent. The app opens the list of a category whose parent_id is "0" and
     * loads the sub-categories of the others, with parent_id = their pc_id: so a category with sub-categories
     * is answered with its own pc_id there, one without with "0".
     */
    JSONObject categories(Request request) throws Exception {
        JSONArray categories = new JSONArray();
        String parentName = category(request, request.param("parent_id")).optString("name");
        for (JSONObject category : request.bank().find("categories", "parent", request.param("parent_id"))) {
            if (category.getString("type").equals(request.param("type"))) {
                int children = request.bank().find("categories", "parent", category.getString("pc_id")).size();
                categories.put(new JSONObject().put("pc_id", category.getString("pc_id")).put("name", category.getString("name"))
                        .put("child_count", String.valueOf(children)).put("parent_name", parentName)
                        .put("parent_id", children > 0 ? category.getString("pc_id") : "0"));
            }
        }
        request.plain = true;
        return new JSONObject().put("categories", categories);
    }

    JSONObject category(Request request, String id) {
        List<JSONObject> found = request.bank().find("categories", "pc_id", id);
        return found.isEmpty() ? new JSONObject() : found.get(0);
    }

    JSONObject products(Request request) throws Exception {
        JSONArray products = new JSONArray();
        for (JSONObject product : request.bank().find("products", "pc_id", request.param("pc_id"))) {
            products.put(describe(request, product).put("product_id", product.getString("product_id")));
        }
        request.plain = true;
        return new JSONObject().put("products", products);
    }

    JSONObject productInfo(Request request) throws Exception {
        JSONArray info = new JSONArray();
        for (JSONObject product : request.bank().find("products", "product_id", request.param("product_id"))) {
            info.put(describe(request, product).put("productDetails", product.getString("productDetails")));
        }
        request.plain = true;
        return new JSONObject().put("product_info", info);
    }

    JSONObject describe(Request request, JSONObject product) throws Exception {
        JSONObject category = category(request, product.getString("pc_id"));
        return new JSONObject().put("pc_id", product.getString("pc_id")).put("category_name", category.optString("name"))
                .put("productName", product.getString("productName")).put("tagline", product.getString("tagline"))
                .put("parent_name", category(request, category.optString("parent")).optString("name"))
                .put("parent_id", category.optString("parent"));
    }

    /** Records an application for a product: every field is needed, and the product must exist. */
    JSONObject apply(Request request) throws Exception {
        JSONObject application = new JSONObject();
        String missing = null;
        for (String field : new String[]{"product_id", "name", "contact_no", "email", "my_location", "product_name"}) {
            application.put(field, request.param(field));
            if (request.param(field).trim().isEmpty() && missing == null) {
                missing = field;
            }
        }
        JSONObject result = new JSONObject().put("isSuccess", "0");
        if (missing != null) {
            result.put("message", "The field " + missing + " is required.");
        } else if (request.bank().find("products", "product_id", request.param("product_id")).isEmpty()) {
            result.put("message", "No such product.");
        } else {
            request.bank().add("productRequests", application);
            result.put("isSuccess", "1").put("message", "Thank you, " + request.param("name")
                    + ". We have your request for " + request.param("product_name") + " and will call you soon.");
        }
        request.plain = true;
        return new JSONObject().put("ebl365", result);
    }

    /** A category's partners, their logo paths made into URLs of this server. */
    JSONObject partners(Request request, String collection, String imageField) throws Exception {
        JSONArray partners = new JSONArray();
        for (JSONObject partner : request.bank().find(collection, "pc_id", request.param("pc_id"))) {
            JSONObject category = category(request, partner.getString("pc_id"));
            JSONObject answer = new JSONObject(partner.toString()).put("category_name", category.optString("name"))
                    .put("parent_name", category(request, category.optString("parent")).optString("name"))
                    .put("parent_id", category.optString("parent"));
            if (!partner.optString(imageField).isEmpty()) {
                answer.put(imageField, request.server.baseUrl() + partner.getString(imageField));
            }
            partners.put(answer);
        }
        request.plain = true;
        return new JSONObject().put("partners", partners);
    }

    /** A partner's logo: a PNG square in a colour of its own. */
    JSONObject logo(Request request) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(request.path.hashCode() & 0xFFFFFF).getRGB();
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        request.bytes = png.toByteArray();
        request.contentType = "image/png";
        return null;
    }
}
