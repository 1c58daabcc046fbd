/*
 * Tests the SQL facades for firmware, products, preferences, taggings and alarm action types, plus
 * the schema helper's table check, against the database that the SQL provider starts. Each test
 * first puts rows in through TestSql, either as plain SQL or as entity objects saved in one
 * transaction. It then calls a facade and checks what comes back. Two tests set created_at to 1
 * with raw SQL between two saves, so a second save that still shows 1 proves the facade updated
 * the existing row instead of adding one. Nothing is deleted between tests, so counts such as the
 * two firmwares rely on no other test filling the same tables.
 */
package com.quanora.cosmos.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeviceFamily;
import com.quanora.cosmos.persistence.pojos.DeviceType;
import com.quanora.cosmos.persistence.pojos.Firmware;
import com.quanora.cosmos.persistence.pojos.GroupTags;
import com.quanora.cosmos.persistence.pojos.Preferences;
import com.quanora.cosmos.persistence.pojos.Products;
import com.quanora.cosmos.persistence.pojos.SensorFamily;
import com.quanora.cosmos.persistence.pojos.SensorType;
import com.quanora.cosmos.persistence.pojos.Taggings;
import com.quanora.cosmos.persistence.sql.SqlAlarmActionTypesFacade;
import com.quanora.cosmos.persistence.sql.SqlFirmwareFacade;
import com.quanora.cosmos.persistence.sql.SqlPreferencesFacade;
import com.quanora.cosmos.persistence.sql.SqlProductsFacade;
import com.quanora.cosmos.persistence.sql.SqlTaggingsFacade;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FacadesTest {

    /**
     * Builds an unsaved product. Any of the four links may be null, which lets the tests make
     * products that belong only to a device family or only to a sensor family.
     */
    static Products product(String code, String model, DeviceType deviceType, DeviceFamily deviceFamily, SensorFamily sensorFamily,
            SensorType sensorType) {
        Products product = new Products();
        product.setProductCode(code);
        product.setModelNumber(model);
        product.setDeviceTypeId(deviceType);
        product.setDeviceFamilyId(deviceFamily);
        product.setSensorFamilyId(sensorFamily);
        product.setSensorTypeId(sensorType);
        return product;
    }

    /**
     * The file path and signature are derived from the commentary, so saving "second" over "first"
     * for the same product and version shows up as "second.bin" and "second-signature".
     */
    static Firmware firmware(Products product, String version, String commentary) {
        Firmware firmware = new Firmware();
        firmware.setProductId(product);
        firmware.setFirmwareVersion(version);
        firmware.setCommentary(commentary);
        firmware.setFilePath(commentary + ".bin");
        firmware.setSignature(commentary + "-signature");
        return firmware;
    }

    /**
     * Takes a raw List because the facades return untyped lists, and keeps the facade's order for
     * the assertions. Every element is cast to Products, so any other element type fails with
     * ClassCastException.
     */
    static List<String> codes(List products) {
        List<String> codes = new ArrayList<String>();
        for (Object product : products) {
            codes.add(((Products) product).getProductCode());
        }
        return codes;
    }

    @Test
    public void firmwareIsSavedByProductAndVersion() {
        Products product = product("FW-P", "FW-M", null, null, null, null);
        TestSql.save(product);
        SqlFirmwareFacade facade = new SqlFirmwareFacade();
        Firmware saved = facade.save(firmware(product, "1.0", "first"));
        // Gives the saved row a known created_at. If the next save inserted a row or rewrote
        // created_at, the check for 1 below would fail.
        TestSql.execute("update firmware set created_at = 1");
        Firmware again = facade.save(firmware(product, "1.0", "second"));
        // The same id shows that a save with the same product and version "1.0" replaces the first
        // row.
        assertEquals(saved.getId(), again.getId());
        assertEquals(Long.valueOf(1), again.getCreatedAt());
        assertEquals("second.bin", again.getFilePath());
        assertEquals("second-signature", again.getSignature());
        // A new version adds a second row for the product, and "2.0" then becomes the one the max
        // lookup returns.
        Firmware newer = facade.save(firmware(product, "2.0", "third"));
        assertEquals(2, facade.getAllFirmwares().size());
        assertEquals(2, facade.getFirmwareByProductCode("FW-P").size());
        assertEquals(newer.getId(), facade.getMaxFirmwareByProductCode("FW-P").getId());
        assertEquals("FW-P", facade.getMaxFirmwareByProductCode("FW-P").getProductId().getProductCode());
        assertNull(facade.getMaxFirmwareByProductCode("unknown"));
    }

    @Test
    public void productsAreFoundByFamilyTypeModelAndCode() {
        DeviceFamily loggers = new DeviceFamily();
        loggers.setDescription("Loggers");
        SensorFamily temperature = new SensorFamily();
        temperature.setDescription("Temperature");
        DeviceType endpoint = new DeviceType(DeviceType.DEVICE_TYPE.ENDPOINT);
        SensorType analog = new SensorType(SensorType.SENSOR_TYPE.ANALOG);
        SensorType digital = new SensorType();
        digital.setDescription("DIGITAL");
        // The families and types are passed before the products that point at them, all in the
        // same transaction.
        TestSql.save(loggers, temperature, endpoint, analog, digital, product("P1", "M-100", endpoint, loggers, null, null),
                product("P2", "S-1", null, null, temperature, analog), product("P3", "S-1", null, null, temperature, digital));
        SqlProductsFacade facade = new SqlProductsFacade();
        // Each lookup takes device family, sensor family and sensor type descriptions. The empty
        // device family in the next call gives the same two sensor products as null would.
        assertEquals(List.of("P1"), codes(facade.getProducts("Loggers", null, null)));
        assertEquals(List.of("P2", "P3"), codes(facade.getProducts("", "Temperature", null)));
        assertEquals(List.of("P3"), codes(facade.getProducts(null, "Temperature", "DIGITAL")));
        // Each row holds the three arguments, one of them unknown, then the word used in the
        // message and the expected code. For example, "Nope" as device family must give DB-036 and
        // "Database Error: Invalid device family description."
        String[][] unknown = { { "Nope", null, null, "device family", "DB-036" }, { null, "Nope", null, "sensor family", "DB-037" },
                { null, null, "Nope", "sensor type", "DB-038" } };
        for (String[] u : unknown) {
            try {
                facade.getProducts(u[0], u[1], u[2]);
                fail();
            } catch (HOBOSQLException e) {
                assertEquals(u[4], e.getCode());
                assertEquals("Database Error: Invalid " + u[3] + " description.", e.getMessage());
            }
        }
        // P2 and P3 share model "S-1". With a null sensor type the lookup returns P2, while
        // passing the digital type picks P3. "M-100" belongs only to a device product, so the
        // sensor lookup finds nothing.
        assertEquals("P1", facade.getDeviceProductByModelNumber("M-100", null).getProductCode());
        assertEquals("P2", facade.getSensorProductByModelNumber("S-1", null).getProductCode());
        assertEquals("P3", facade.getSensorProductByModelNumber("S-1", digital).getProductCode());
        assertNull(facade.getSensorProductByModelNumber("M-100", null));
        assertEquals("Temperature", ((Products) facade.getProductByCode("P2").get(0)).getSensorFamilyId().getDescription());
    }

    @Test
    public void preferencesAreSavedByCode() {
        SqlPreferencesFacade facade = new SqlPreferencesFacade();
        Preferences preference = new Preferences();
        preference.setCode("units");
        preference.setValue("C");
        // Preferences are matched by code. The second save with "units" keeps this id and the
        // forced created_at and only replaces the value, so one preference remains.
        Integer id = facade.save(preference).getId();
        TestSql.execute("update preferences set created_at = 1");
        Preferences update = new Preferences();
        update.setCode("units");
        update.setValue("F");
        update = facade.save(update);
        assertEquals(id, update.getId());
        assertEquals(Long.valueOf(1), update.getCreatedAt());
        assertEquals("F", facade.getPreferenceByCode("units").getValue());
        assertNull(facade.getPreferenceByCode("none"));
        assertEquals(1, facade.getAllPreferences().size());
    }

    @Test
    public void taggingsAreListedByNameAndDeletedWithTheirGroupTags() {
        Taggings beta = new Taggings();
        beta.setName("beta");
        Taggings alpha = new Taggings();
        alpha.setName("alpha");
        DeploymentDeviceSensors sensor = new DeploymentDeviceSensors();
        sensor.setIsActive(1);
        GroupTags tag = new GroupTags();
        tag.setTaggingId(alpha);
        tag.setDeploymentDeviceSensorId(sensor);
        GroupTags betaTag = new GroupTags();
        betaTag.setTaggingId(beta);
        betaTag.setDeploymentDeviceSensorId(sensor);
        // Beta is saved before alpha, so the alphabetical result below comes from the facade's
        // ordering and not from insert order.
        TestSql.save(beta, alpha, sensor, tag, betaTag);
        SqlTaggingsFacade facade = new SqlTaggingsFacade();
        List taggings = facade.getTaggingsOrderName();
        assertEquals("alpha", ((Taggings) taggings.get(0)).getName());
        assertEquals("beta", ((Taggings) taggings.get(1)).getName());
        // Deleting alpha removes its group_tags rows but leaves beta's tag and the sensor they
        // share, as the counts below check. The ids in those queries were set on the objects when
        // they were saved.
        facade.deleteTaggings(alpha);
        assertEquals(1, facade.getTaggingsOrderName().size());
        assertEquals(0, TestSql.count("select count(*) from group_tags where tagging_id = " + alpha.getId()));
        assertEquals(1, TestSql.count("select count(*) from group_tags where tagging_id = " + beta.getId()));
        assertEquals(1, TestSql.count("select count(*) from deployment_device_sensors where id = " + sensor.getId()));
    }

    @Test
    public void onlyActiveAlarmActionTypesInSortOrder() {
        // The rows are active with sort order 3, inactive with 1, and active with 2. Only the two
        // active rows come back, as maps with sort orders 2 then 3, each compared as an Integer.
        TestSql.execute("insert into alarm_action_types (is_active, sort_order) values (1, 3), (0, 1), (1, 2)");
        List types = new SqlAlarmActionTypesFacade().getAlarmActionTypesOrderSort();
        assertEquals(2, types.size());
        assertEquals(2, ((Map) types.get(0)).get("sortOrder"));
        assertEquals(3, ((Map) types.get(1)).get("sortOrder"));
    }

    @Test
    public void theTableCheckNamesAMissingMappedTable() {
        DatabaseStatus status = DatabaseStatus.getInstance();
        // Renaming a mapped table makes the check throw with that table's name in the message. The
        // finally block restores the name even when an assertion fails, so later tests still find
        // the table.
        TestSql.execute("rename table device_intervals to device_intervals_old");
        status.setTablesChecked(false);
        try {
            SchemaHelper.checkTableExistence(null, SessionFactoryHelper.getInstance().getSessionFactory(), status);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("device_intervals"));
        } finally {
            TestSql.execute("rename table device_intervals_old to device_intervals");
        }
        // The failed check leaves the flag false, and a rerun after the rename is undone sets it
        // to true.
        assertFalse(status.isTablesChecked());
        SchemaHelper.checkTableExistence(null, SessionFactoryHelper.getInstance().getSessionFactory(), status);
        assertTrue(status.isTablesChecked());
    }
}
