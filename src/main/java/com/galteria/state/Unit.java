package com.galteria.state;

import android.content.ContentResolver;

import com.galteria.olios.model.SerializedUnitRecordMessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

/**
 * A watch as the web server knows it (GET /api/v1/units/{mac}): its id (the Bluetooth address),
 * product, current firmware and current look. The phone keeps one per watch in the SerializedRecord
 * table under the type name "Unit"; saving it also sends it to the watch.
 */
public class Unit extends SerializedUnitRecordMessagePayload {

    private static final long serialVersionUID = 1L;

    private static final String TYPE_NAME = Unit.class.getSimpleName();

    /** The watch model. */
    public static class Product implements Serializable {

        private static final long serialVersionUID = 1L;

        private String sku;
        private String name;
        private Firmware defaultFirmware;

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** The firmware of the model, used when the unit has none of its own. */
        public Firmware getDefaultFirmware() {
            return defaultFirmware;
        }

        public void setDefaultFirmware(Firmware defaultFirmware) {
            this.defaultFirmware = defaultFirmware;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Product)) {
                return false;
            }
            Product other = (Product) obj;
            return new EqualsBuilder().append(sku, other.sku).append(name, other.name)
                    .append(defaultFirmware, other.defaultFirmware).isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(sku).append(name).append(defaultFirmware).toHashCode();
        }

        @Override
        public String toString() {
            return "Product{sku=" + sku + ", name=" + name + ", defaultFirmware=" + defaultFirmware + "}";
        }
    }

    /** The look (watch face assets) the unit wears. */
    public static class Look implements Serializable {

        private static final long serialVersionUID = 1L;

        private String assetBundleUrl;

        public String getAsset_bundle_url() {
            return assetBundleUrl;
        }

        public void setAsset_bundle_url(String assetBundleUrl) {
            this.assetBundleUrl = assetBundleUrl;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Look && new EqualsBuilder().append(assetBundleUrl, ((Look) obj).assetBundleUrl)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(assetBundleUrl).toHashCode();
        }

        @Override
        public String toString() {
            return "Look{assetBundleUrl=" + assetBundleUrl + "}";
        }
    }

    private String id;
    private Product product;
    private Firmware firmware;
    private Look currentLook;

    public Unit() {
    }

    /** The stored unit of the watch, or a new unit with only its unit id set. */
    public static Unit get(ContentResolver contentResolver, String unitId) {
        Unit unit = storedRecord(Unit.class, TYPE_NAME, unitId, contentResolver);
        if (unit == null) {
            unit = new Unit();
            unit.setUnitId(unitId);
        }
        return unit;
    }

    @Override
    public String typeName() {
        return TYPE_NAME;
    }

    /** A unit from the server is stored under its id when no unit id was set. */
    @Override
    public String recordKey() {
        return getUnitId() != null ? getUnitId() : id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    public Look getCurrent_look() {
        return currentLook;
    }

    public void setCurrent_look(Look currentLook) {
        this.currentLook = currentLook;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        Unit other = (Unit) obj;
        return new EqualsBuilder().append(getUnitId(), other.getUnitId()).append(id, other.id)
                .append(product, other.product).append(firmware, other.firmware)
                .append(currentLook, other.currentLook).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(getUnitId()).append(id)
                .append(product).append(firmware).append(currentLook).toHashCode();
    }

    @Override
    public String toString() {
        return "Unit{id=" + id + ", unitId=" + getUnitId() + ", product=" + product + ", firmware=" + firmware
                + ", currentLook=" + currentLook + "}";
    }
}
