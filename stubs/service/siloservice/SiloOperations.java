/*
 * The operations of the SiloFunctions.asmx STAND-IN (not the real service): each reply is computed
 * from the stand-in's H2 data and the request, in the form the app's parsing code reads.
 * Reply conventions (from the app's code): list records end with their separator; replies checked
 * by the app for an upper-case "N" are "OK" / an id / a URL on success and hold an "N" on refusal;
 * free text never holds a separator (see clean).
 */
package siloservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static siloservice.SiloService.insert;
import static siloservice.SiloService.row;
import static siloservice.SiloService.rows;
import static siloservice.SiloService.update;
import static siloservice.SiloService.value;

final class SiloOperations {
    static final class UnknownOperation extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    static final String STORE_SIGNATURE = "Store manager";
    static final String OPS_SIGNATURE = "Area manager";

    private SiloOperations() {
    }

    static String call(String operation, Map<String, String> request) {
        Request p = new Request(request);
        switch (operation) {
            case "LoginEx": return "FAILED"; // the licence server: the stand-in never licenses a device
            case "GetFeatures": return getFeatures(p.get("IDPerson"));
            case "CheckData": return checkData(p.get("Serial"));
            case "FilerTasks": return list(rows("SELECT name FROM task_filters ORDER BY pos"), ";", ";", "name");
            case "MyTasksEx": return myTasks(p.get("Serial"), p.get("TaskFilter"));
            case "TaskDetails": return taskDetails(p.get("IDTask"));
            case "TaskAdministration": return taskAdministration(p.get("IDTask"), p.get("Manager"), p.get("StartOdo"), p.get("EndOdo"));
            case "Managers": return list(rows("SELECT m.name FROM managers m JOIN tasks t ON t.id_store = m.id_store"
                    + " WHERE t.id_task = ? ORDER BY m.pos", id(p.get("IDTask"))), ";", ";", "name");
            case "StoreProximity": return storeProximity(p.get("Store"), p.get("DeviceLongitude"), p.get("DeviceLatitude"));
            case "OdometerPhoto": return odometerPhoto(p.get("IDTask"), p.get("IsStart"), p.get("Photo"));
            case "TaskSignedStates": return taskSignedStates(p.get("IDTask"));
            case "SignatureTypesAdvanced": return signatureTypes(p.get("IDTask"));
            case "ObservationSignatureEx": return saveSignature(p.get("IDTask"), p.get("SignatureType"), p.get("Photo"));
            case "ChecklistSectionsAdvanced": return checklistSections(p.get("IDChecklist"), p.get("IDTask"));
            case "ChecklistQuestions": return checklistQuestions(p.get("IDChecklist"), p.get("Section"), p.get("IDTask"));
            case "AnswerQuestion": return answerQuestion(p.get("IDTask"), p.get("IDQuestion"), p.get("IsChecked"), p.get("Comment"));
            case "AnswerPhoto": return answerPhoto(p.get("IDTask"), p.get("IDQuestion"), p.get("Photo"));
            case "ListPhotos": return photoList(rows("SELECT id_photo FROM photos WHERE kind = 'answer' AND id_task = ?"
                    + " AND id_question = ? ORDER BY id_photo", id(p.get("IDTask")), id(p.get("IDQuestion"))));
            case "DeletePhoto": return update("DELETE FROM photos WHERE id_photo = ? AND kind IN ('answer', 'observation')",
                    id(p.get("IDPhoto"))) == 1 ? "OK" : "NOT FOUND";
            case "Metrics": return metrics(p.get("IDMetricType"), p.get("IDTask"), p.get("IDQuestion"));
            case "MetricSave": return metricSave(p.get("IDTask"), p.get("IDMetric"), p.get("IDQuestion"), p.get("Value"));
            case "FinishTaskDeadline": return finishTask(p.get("IDTask"), p.get("Manager"), p.get("StartOdo"), p.get("EndOdo"), p.get("Deadline"));
            case "Instructions": return instructions(p.get("IDTask"));
            case "ListStoresEx": return listStores(p.get("Serial"));
            case "RegisterTask": return registerTask(p.get("IDPerson"), p.get("Store"), p.get("TaskType"));
            case "ListObservations": return list(rows("SELECT id_observation, observe, correction FROM observations"
                    + " WHERE id_task = ? ORDER BY id_observation", id(p.get("IDTask"))), ";", "&", "id_observation", "observe", "correction");
            case "SaveObservation": return saveObservation(p.get("IDPerson"), p.get("IDTask"), p.get("IDSection"),
                    p.get("Observe"), p.get("Correction"), p.get("MyGUID"));
            case "ObservationPhoto": return observationPhoto(p.get("MyGUID"), p.get("Photo"));
            case "ListPhotosEx": return observationPhotos(p.get("IDObservation"));
            case "CapturesSections": return list(rows("SELECT DISTINCT capture_section FROM task_types WHERE is_capture"
                    + " ORDER BY capture_section"), ";", ";", "capture_section");
            case "CapturesEx": return list(rows("SELECT name, target FROM task_types WHERE is_capture AND capture_section = ?"
                    + " ORDER BY name", p.get("Section")), "#", ";", "name", "target");
            case "ListValues": return listValues(p.get("IDTask"));
            case "AnswerQuestionExtended": return answerValue(p.get("IDTask"), p.get("IDQuestion"), p.get("Value"), p.get("Comment"));
            case "Catalogues": return list(rows("SELECT id_catalogue, name, icon FROM catalogues ORDER BY id_catalogue"),
                    "#", ";", "id_catalogue", "name", "icon");
            case "CatalogueItemsEx": return catalogueItems(p.get("IDCatalogue"), p.get("IDStore"));
            case "CatalogueOrderEx": return catalogueOrder(p.get("Store"), p.get("IDItem"), p.get("Quantity"));
            case "InvoiceItems": return invoiceItems(p.get("IDCatalogue"), p.get("IDStore"));
            case "Invoice": return invoice(p.get("Catalogue"));
            case "History": return history(p.get("Serial"));
            case "GetRecipe": return getRecipe(p.get("IDTask"));
            case "RecipeCards": return list(rows("SELECT id_recipe, name FROM recipes ORDER BY name"), "#", ";", "id_recipe", "name");
            case "GetIngredients": return list(rows("SELECT ingredient, qty, unit FROM ingredients WHERE id_recipe = ? ORDER BY pos",
                    id(p.get("IDRecipe"))), ";", "&", "ingredient", "qty", "unit");
            case "GetInstructions": return list(rows("SELECT step FROM recipe_steps WHERE id_recipe = ? ORDER BY pos",
                    id(p.get("IDRecipe"))), ";", ";", "step");
            case "MenuSections": return list(rows("SELECT recipe_class FROM menu_sections WHERE id_menu = ? ORDER BY pos",
                    id(p.get("IDChecklist"))), ";", ";", "recipe_class");
            case "Dishes": return list(rows("SELECT name FROM recipes WHERE recipe_class = ? ORDER BY name",
                    p.get("RecipeClass")), ";", ";", "name");
            case "OrderDish": return orderDish(p.get("IDPerson"), p.get("Dish"));
            case "ListOrders": return list(rows("SELECT r.name, FORMATDATETIME(o.ordered_at, 'HH''h''mm') AS ordered FROM dish_orders o"
                    + " JOIN recipes r ON r.id_recipe = o.id_recipe WHERE o.id_person = ? ORDER BY o.ordered_at, o.id_order",
                    id(p.get("IDPerson"))), ":", ";", "name", "ordered");
            case "Modules": return list(rows("SELECT name FROM training_modules ORDER BY pos"), ";", ";", "name");
            case "Lessons": return list(rows("SELECT title, bulletin, video_url, CASE WHEN landscape THEN 'True' ELSE 'False' END AS landscape"
                    + " FROM lessons WHERE module = ? ORDER BY pos", p.get("ModuleName")), ";", "&", "title", "bulletin", "video_url", "landscape");
            case "Tests": return list(rows("SELECT q.question FROM test_questions q JOIN lessons l ON l.id_lesson = q.id_lesson"
                    + " WHERE l.title = ? ORDER BY q.pos", p.get("Lesson")), ";", ";", "question");
            case "Manuals": return list(rows("SELECT name FROM manuals WHERE manual_type = ? ORDER BY pos", p.get("ManualType")),
                    ";", ";", "name");
            case "ViewManual": return orElse(value("SELECT pdf_url FROM manuals WHERE name = ?", p.get("Manual")), "NOT FOUND");
            case "RenderReportEx": return renderReport(p.get("ReportName"), p.get("ParamName"), p.get("ParamValue"));
            default: throw new UnknownOperation();
        }
    }

    /** The request's properties; a missing one reads as "". */
    private record Request(Map<String, String> properties) {
        String get(String name) {
            String text = properties.get(name);
            return text == null ? "" : text.trim();
        }
    }

    // ---- menu, dashboard ------------------------------------------------------------------------

    private static String getFeatures(String idPerson) {
        return list(rows("SELECT title, module, activity_name, id_checklist, task_type, icon_name FROM features"
                + " WHERE id_person = ? ORDER BY pos", id(idPerson)), ":", ";",
                "title", "module", "activity_name", "id_checklist", "task_type", "icon_name");
    }

    private static String checkData(String serial) {
        Map<String, Object> reading = row("SELECT label, pv, soc, battery, grid, load_kw,"
                + " DATEDIFF(SECOND, taken_at, LOCALTIMESTAMP) AS elapsed, weather_icon, rain_message, weather_message,"
                + " usage_text, bias FROM device_readings WHERE serial = ? ORDER BY taken_at DESC LIMIT 1", serial);
        if (reading == null) {
            return "N";
        }
        List<String> fields = new ArrayList<>();
        reading.forEach((column, field) -> fields.add(clean(field, ";")));
        return String.join(";", fields);
    }

    // ---- tasks --------------------------------------------------------------------------------

    private static String myTasks(String serial, String filterName) {
        Map<String, Object> filter = row("SELECT task_type, due_within_days FROM task_filters WHERE name = ?", filterName);
        Object person = person(serial);
        if (person == null || filter == null) {
            return "N";
        }
        StringBuilder sql = new StringBuilder("SELECT t.id_task, t.task_type, s.name AS store, t.deadline, t.id_checklist,"
                + " t.is_capture, t.target FROM tasks t JOIN stores s ON s.id_store = t.id_store"
                + " WHERE t.id_person = ? AND t.closed_at IS NULL");
        List<Object> params = new ArrayList<>(List.of(person));
        if (filter.get("task_type") != null) {
            sql.append(" AND t.task_type = ?");
            params.add(filter.get("task_type"));
        }
        if (filter.get("due_within_days") != null) {
            sql.append(" AND t.deadline <= DATEADD(DAY, ?, CURRENT_DATE)");
            params.add(filter.get("due_within_days"));
        }
        sql.append(" ORDER BY t.deadline, t.id_task");
        StringBuilder reply = new StringBuilder();
        for (Map<String, Object> task : rows(sql.toString(), params.toArray())) {
            reply.append(task.get("id_task")).append(';').append(clean(task.get("task_type"), ";&")).append(';')
                    .append(clean(task.get("store"), ";&")).append(';').append(task.get("deadline")).append(';')
                    .append(task.get("id_checklist")).append(';').append(trueFalse(task.get("is_capture"))).append(';')
                    .append(orElse(task.get("target"), "-")).append('&');
        }
        return reply.length() == 0 ? "N" : reply.toString();
    }

    private static String taskDetails(String idTask) {
        Map<String, Object> task = task(idTask);
        if (task == null) {
            return "NOT FOUND";
        }
        boolean hasOps = hasSignature(task, OPS_SIGNATURE);
        boolean hasStore = hasSignature(task, STORE_SIGNATURE);
        return String.join(";", clean(task.get("store"), ";"), clean(task.get("task_type"), ";"), String.valueOf(task.get("deadline")),
                String.valueOf(task.get("id_checklist")), clean(task.get("manager"), ";"), clean(task.get("start_odo"), ";"),
                clean(task.get("end_odo"), ";"), clean(task.get("module"), ";"), signed(task) ? "1" : "0",
                trueFalse(task.get("require_odometer")), trueFalse(task.get("require_ops_signature")),
                trueFalse(task.get("require_store_signature")), trueFalse(hasOps), trueFalse(hasStore),
                trueFalse(task.get("is_capture")));
    }

    private static String taskAdministration(String idTask, String manager, String startOdo, String endOdo) {
        Map<String, Object> task = task(idTask);
        if (task == null) {
            return "Task " + idTask + " was not found";
        }
        if (!odometer(startOdo) || !odometer(endOdo)) {
            return "Odometer readings must be numbers";
        }
        storeTaskFields(task, manager, startOdo, endOdo);
        return "OK";
    }

    private static String storeProximity(String store, String longitude, String latitude) {
        Map<String, Object> place = row("SELECT latitude, longitude, radius_km FROM stores WHERE name = ?", store);
        if (place == null) {
            return "STORE NOT FOUND";
        }
        double lat1;
        double lon1;
        try {
            lat1 = Math.toRadians(Double.parseDouble(latitude));
            lon1 = Math.toRadians(Double.parseDouble(longitude));
        } catch (NumberFormatException ex) {
            return "INVALID POSITION";
        }
        double lat2 = Math.toRadians((Double) place.get("latitude"));
        double lon2 = Math.toRadians((Double) place.get("longitude"));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
        double km = 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
        return String.format(Locale.ROOT, "%.1f", km) + ";" + (km <= (Double) place.get("radius_km") ? "YES" : "NO") + ";";
    }

    private static String odometerPhoto(String idTask, String isStart, String photo) {
        Map<String, Object> task = task(idTask);
        byte[] data = decode(photo);
        if (task == null) {
            return "TASK NOT FOUND";
        }
        if (data == null) {
            return "PHOTO NOT READABLE";
        }
        String kind = "1".equals(isStart) ? "odometer_start" : "odometer_end";
        insert("INSERT INTO photos (kind, id_task, data, taken_at) VALUES (?, ?, ?, LOCALTIMESTAMP)", kind, task.get("id_task"), data);
        return "OK";
    }

    private static String taskSignedStates(String idTask) {
        Map<String, Object> task = task(idTask);
        if (task == null) {
            return "Task " + clean(idTask, ":") + " was not found:ERROR";
        }
        List<String> required = requiredSignatures(task);
        if (required.isEmpty()) {
            return "No signatures required:OK";
        }
        List<String> states = new ArrayList<>();
        for (String type : required) {
            states.add(type + (hasSignature(task, type) ? " signed" : " still to sign"));
        }
        return String.join(", ", states) + ":" + (signed(task) ? "OK" : "PENDING");
    }

    private static String signatureTypes(String idTask) {
        Map<String, Object> task = task(idTask);
        if (task == null) {
            return "NOT FOUND";
        }
        List<String> required = requiredSignatures(task);
        return required.isEmpty() ? "NONE" : String.join(";", required) + ";";
    }

    private static String saveSignature(String idTask, String signatureType, String photo) {
        Map<String, Object> task = task(idTask);
        byte[] data = decode(photo);
        String type = STORE_SIGNATURE.equalsIgnoreCase(signatureType) ? STORE_SIGNATURE
                : OPS_SIGNATURE.equalsIgnoreCase(signatureType) ? OPS_SIGNATURE : null;
        if (task == null) {
            return "TASK NOT FOUND";
        }
        if (type == null) {
            return "UNKNOWN SIGNATURE TYPE";
        }
        if (data == null) {
            return "SIGNATURE NOT READABLE";
        }
        update("DELETE FROM photos WHERE kind = 'signature' AND id_task = ? AND signature_type = ?", task.get("id_task"), type);
        insert("INSERT INTO photos (kind, id_task, signature_type, data, taken_at) VALUES ('signature', ?, ?, ?, LOCALTIMESTAMP)",
                task.get("id_task"), type, data);
        return "OK";
    }

    private static String finishTask(String idTask, String manager, String startOdo, String endOdo, String deadline) {
        Map<String, Object> task = task(idTask);
        if (task == null) {
            return "TASK NOT FOUND";
        }
        if (task.get("closed_at") != null) {
            return "TASK NOT OPEN";
        }
        if (!odometer(startOdo) || !odometer(endOdo)) {
            return "INVALID ODOMETER READING";
        }
        LocalDate followUp = null;
        if (!deadline.isEmpty()) {
            try {
                followUp = LocalDate.parse(deadline);
            } catch (RuntimeException ex) {
                return "INVALID DEADLINE";
            }
        }
        storeTaskFields(task, manager, startOdo, endOdo);
        if (followUp != null) {
            update("UPDATE tasks SET follow_up = ? WHERE id_task = ?", followUp, task.get("id_task"));
        }
        update("UPDATE tasks SET closed_at = LOCALTIMESTAMP WHERE id_task = ?", task.get("id_task"));
        return "OK";
    }

    private static String instructions(String idTask) {
        String lines = list(rows("SELECT text_line FROM instructions WHERE id_task = ? ORDER BY pos", id(idTask)), ";", ";", "text_line");
        return lines.isEmpty() ? "N;" : lines;
    }

    private static String history(String serial) {
        return list(rows("SELECT t.id_task, t.task_type, s.name, FORMATDATETIME(t.closed_at, 'yyyy-MM-dd HH:mm') AS closed"
                + " FROM tasks t JOIN stores s ON s.id_store = t.id_store WHERE t.id_person = ? AND t.closed_at IS NOT NULL"
                + " ORDER BY t.closed_at DESC, t.id_task DESC", person(serial)), "#", ";", "id_task", "task_type", "name", "closed");
    }

    // ---- checklists and answers -----------------------------------------------------------------

    private static String checklistSections(String idChecklist, String idTask) {
        StringBuilder reply = new StringBuilder();
        for (Map<String, Object> section : rows("SELECT s.name,"
                + " (SELECT COUNT(*) FROM questions q WHERE q.id_section = s.id_section) AS questions,"
                + " (SELECT COUNT(*) FROM questions q JOIN answers a ON a.id_question = q.id_question AND a.id_task = ?"
                + "   WHERE q.id_section = s.id_section) AS answered"
                + " FROM sections s WHERE s.id_checklist = ? ORDER BY s.pos", id(idTask), id(idChecklist))) {
            boolean done = ((Number) section.get("questions")).longValue() > 0 && section.get("questions").equals(section.get("answered"));
            reply.append(clean(section.get("name"), "=;")).append('=').append(done ? "Yes" : "No").append(';');
        }
        return reply.toString();
    }

    private static String checklistQuestions(String idChecklist, String section, String idTask) {
        StringBuilder reply = new StringBuilder();
        for (Map<String, Object> q : rows("SELECT q.id_question, q.question, a.comment_text, a.checked, a.answered_at,"
                + " q.id_metric_type, q.require_photo, (SELECT COUNT(*) FROM photos p WHERE p.kind = 'answer'"
                + "   AND p.id_task = ? AND p.id_question = q.id_question) AS photos"
                + " FROM questions q JOIN sections s ON s.id_section = q.id_section"
                + " LEFT JOIN answers a ON a.id_question = q.id_question AND a.id_task = ?"
                + " WHERE s.id_checklist = ? AND s.name = ? ORDER BY q.pos", id(idTask), id(idTask), id(idChecklist), section)) {
            String comment = q.get("comment_text") == null || q.get("comment_text").toString().isBlank() ? "0" : clean(q.get("comment_text"), ":;");
            reply.append(q.get("id_question")).append(':').append(clean(q.get("question"), ":;")).append(':').append(comment).append(':')
                    .append("Yes".equals(q.get("checked")) ? "Yes" : "No").append(':')
                    .append(q.get("answered_at") != null ? "Yes" : "No").append(':')
                    .append(q.get("id_metric_type")).append(':')
                    .append(((Number) q.get("photos")).longValue() > 0 ? "Yes" : "No").append(":-:")
                    .append(trueFalse(q.get("require_photo"))).append(';');
        }
        return reply.toString();
    }

    private static String answerQuestion(String idTask, String idQuestion, String isChecked, String comment) {
        Map<String, Object> task = task(idTask);
        Object question = questionId(idQuestion);
        String checked = isChecked.equalsIgnoreCase("Yes") || isChecked.equalsIgnoreCase("True") ? "Yes"
                : isChecked.equalsIgnoreCase("No") || isChecked.equalsIgnoreCase("False") ? "No" : null;
        String refusal = refusal(task, question);
        if (refusal != null) {
            return refusal;
        }
        if (checked == null) {
            return "INVALID RESPONSE";
        }
        if (update("UPDATE answers SET checked = ?, comment_text = ?, answered_at = LOCALTIMESTAMP WHERE id_task = ? AND id_question = ?",
                checked, comment, task.get("id_task"), question) == 0) {
            update("INSERT INTO answers (id_task, id_question, checked, comment_text, answered_at) VALUES (?, ?, ?, ?, LOCALTIMESTAMP)",
                    task.get("id_task"), question, checked, comment);
        }
        return "OK";
    }

    private static String answerPhoto(String idTask, String idQuestion, String photo) {
        Map<String, Object> task = task(idTask);
        Object question = questionId(idQuestion);
        byte[] data = decode(photo);
        String refusal = refusal(task, question);
        if (refusal != null) {
            return refusal;
        }
        if (data == null) {
            return "PHOTO NOT READABLE";
        }
        insert("INSERT INTO photos (kind, id_task, id_question, data, taken_at) VALUES ('answer', ?, ?, ?, LOCALTIMESTAMP)",
                task.get("id_task"), question, data);
        return "OK";
    }

    private static String metrics(String idMetricType, String idTask, String idQuestion) {
        StringBuilder reply = new StringBuilder();
        for (Map<String, Object> m : rows("SELECT m.id_metric, m.metric, m.unit, v.amount, t.name AS metric_type FROM metrics m"
                + " JOIN metric_types t ON t.id_metric_type = m.id_metric_type"
                + " LEFT JOIN metric_values v ON v.id_metric = m.id_metric AND v.id_task = ? AND v.id_question = ?"
                + " WHERE m.id_metric_type = ? ORDER BY m.pos", id(idTask), questionId(idQuestion), id(idMetricType))) {
            reply.append(m.get("id_metric")).append(';').append(clean(m.get("metric"), ";&")).append(';')
                    .append(clean(m.get("unit"), ";&")).append(';')
                    .append(m.get("amount") == null ? "0" : clean(m.get("amount"), ";&")).append(';')
                    .append(clean(m.get("metric_type"), ";&")).append('&');
        }
        return reply.toString();
    }

    private static String metricSave(String idTask, String idMetric, String idQuestion, String amount) {
        Map<String, Object> task = task(idTask);
        Object question = questionId(idQuestion);
        Object metric = value("SELECT id_metric FROM metrics WHERE id_metric = ?", id(idMetric));
        String refusal = refusal(task, question);
        if (refusal != null) {
            return refusal;
        }
        if (metric == null) {
            return "METRIC NOT FOUND";
        }
        String stored = amount.isEmpty() ? "0" : amount;
        if (update("UPDATE metric_values SET amount = ? WHERE id_task = ? AND id_question = ? AND id_metric = ?",
                stored, task.get("id_task"), question, metric) == 0) {
            update("INSERT INTO metric_values (id_task, id_question, id_metric, amount) VALUES (?, ?, ?, ?)",
                    task.get("id_task"), question, metric, stored);
        }
        return "OK";
    }

    // ---- observations and captures ---------------------------------------------------------------

    private static String listStores(String serial) {
        if (person(serial) == null) {
            return "N";
        }
        String names = list(rows("SELECT name FROM stores ORDER BY id_store"), ";", ";", "name");
        return names.isEmpty() ? "N" : names;
    }

    private static String registerTask(String idPerson, String store, String taskType) {
        Object person = value("SELECT id_person FROM persons WHERE id_person = ?", id(idPerson));
        Object idStore = value("SELECT id_store FROM stores WHERE name = ?", store);
        Map<String, Object> type = row("SELECT * FROM task_types WHERE name = ?", taskType);
        if (person == null) {
            return "UNKNOWN PERSON";
        }
        if (idStore == null) {
            return "UNKNOWN STORE";
        }
        if (type == null) {
            return "UNKNOWN TASK TYPE";
        }
        int idTask = insert("INSERT INTO tasks (id_person, id_store, task_type, deadline, id_checklist, module, is_capture, target,"
                        + " require_odometer, require_ops_signature, require_store_signature) VALUES (?, ?, ?, CURRENT_DATE, ?, ?, ?, ?, ?, ?, ?)",
                person, idStore, type.get("name"), type.get("id_checklist"), type.get("module"), type.get("is_capture"),
                type.get("target"), type.get("require_odometer"), type.get("require_ops_signature"), type.get("require_store_signature"));
        return String.valueOf(idTask);
    }

    private static String saveObservation(String idPerson, String idTask, String idSection, String observe, String correction, String guid) {
        Map<String, Object> task = task(idTask);
        if (task == null) {
            return "TASK NOT FOUND";
        }
        if (guid.isEmpty()) {
            return "NO GUID";
        }
        if (observe.isEmpty()) {
            return "NOTHING OBSERVED";
        }
        if (update("UPDATE observations SET observe = ?, correction = ?, saved_at = LOCALTIMESTAMP WHERE guid = ?",
                observe, correction, guid) == 0) {
            insert("INSERT INTO observations (guid, id_task, id_person, id_section, observe, correction, saved_at)"
                    + " VALUES (?, ?, ?, ?, ?, ?, LOCALTIMESTAMP)", guid, task.get("id_task"), id(idPerson), id(idSection), observe, correction);
        }
        return "OK";
    }

    private static String observationPhoto(String guid, String photo) {
        byte[] data = decode(photo);
        if (guid.isEmpty()) {
            return "NO GUID";
        }
        if (data == null) {
            return "PHOTO NOT READABLE";
        }
        insert("INSERT INTO photos (kind, guid, data, taken_at) VALUES ('observation', ?, ?, LOCALTIMESTAMP)", guid, data);
        return "OK";
    }

    /** IDObservation is an observation's id, or the GUID of one still being captured. */
    private static String observationPhotos(String idObservation) {
        Object guid = idObservation.matches("\\d{1,9}")
                ? value("SELECT guid FROM observations WHERE id_observation = ?", id(idObservation)) : idObservation;
        return photoList(rows("SELECT id_photo FROM photos WHERE kind = 'observation' AND guid = ? ORDER BY id_photo", guid));
    }

    private static String listValues(String idTask) {
        StringBuilder reply = new StringBuilder();
        for (Map<String, Object> q : rows("SELECT q.id_question, q.question, q.unit, a.amount FROM tasks t"
                + " JOIN sections s ON s.id_checklist = t.id_checklist JOIN questions q ON q.id_section = s.id_section"
                + " LEFT JOIN answers a ON a.id_task = t.id_task AND a.id_question = q.id_question"
                + " WHERE t.id_task = ? ORDER BY s.pos, q.pos", id(idTask))) {
            reply.append(q.get("id_question")).append(';').append(clean(q.get("question"), ";&")).append(';')
                    .append(clean(q.get("unit"), ";&")).append(';').append(clean(q.get("amount"), ";&")).append('&');
        }
        return reply.toString();
    }

    private static String answerValue(String idTask, String idQuestion, String amount, String comment) {
        Map<String, Object> task = task(idTask);
        Object question = questionId(idQuestion);
        String refusal = refusal(task, question);
        if (refusal != null) {
            return refusal;
        }
        String stored = amount.isEmpty() ? null : amount;
        if (update("UPDATE answers SET amount = ?, comment_text = ?, answered_at = LOCALTIMESTAMP WHERE id_task = ? AND id_question = ?",
                stored, comment, task.get("id_task"), question) == 0) {
            update("INSERT INTO answers (id_task, id_question, amount, comment_text, answered_at) VALUES (?, ?, ?, ?, LOCALTIMESTAMP)",
                    task.get("id_task"), question, stored, comment);
        }
        return "OK";
    }

    // ---- catalogues and invoices ----------------------------------------------------------------

    private static String catalogueItems(String idCatalogue, String store) {
        StringBuilder reply = new StringBuilder();
        for (Map<String, Object> item : rows("SELECT i.id_item, i.description, i.price, i.icon, o.qty FROM catalogue_items i"
                + " LEFT JOIN order_lines o ON o.id_item = i.id_item AND o.id_store = ?"
                + " WHERE i.id_catalogue = ? ORDER BY i.id_item", storeId(store), id(idCatalogue))) {
            reply.append(item.get("id_item")).append('#').append(clean(item.get("description"), "#;")).append('#')
                    .append(money(item.get("price"))).append('#').append(item.get("icon")).append('#')
                    .append(quantity(item.get("qty"))).append(';');
        }
        return reply.toString();
    }

    private static String catalogueOrder(String store, String idItem, String quantity) {
        Object idStore = storeId(store);
        Object item = value("SELECT id_item FROM catalogue_items WHERE id_item = ?", id(idItem));
        if (idStore == null) {
            return "UNKNOWN STORE";
        }
        if (item == null) {
            return "ITEM NOT FOUND";
        }
        BigDecimal qty;
        try {
            qty = new BigDecimal(quantity);
        } catch (NumberFormatException ex) {
            return "NOT A NUMBER";
        }
        if (qty.signum() < 0 || qty.scale() > 3 || qty.precision() - qty.scale() > 9) {
            return "INVALID QUANTITY";
        }
        update("DELETE FROM order_lines WHERE id_store = ? AND id_item = ?", idStore, item);
        if (qty.signum() > 0) {
            update("INSERT INTO order_lines (id_store, id_item, qty) VALUES (?, ?, ?)", idStore, item, qty);
        }
        return "OK";
    }

    private static String invoiceItems(String idCatalogue, String store) {
        List<Map<String, Object>> lines = rows("SELECT i.id_item, i.description, i.price, i.icon, o.qty FROM order_lines o"
                + " JOIN catalogue_items i ON i.id_item = o.id_item WHERE o.id_store = ? AND i.id_catalogue = ? ORDER BY i.id_item",
                storeId(store), id(idCatalogue));
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> line : lines) {
            total = total.add(((BigDecimal) line.get("price")).multiply((BigDecimal) line.get("qty")));
        }
        StringBuilder reply = new StringBuilder();
        for (Map<String, Object> line : lines) {
            reply.append(line.get("id_item")).append('#').append(clean(line.get("description"), "#;")).append('#')
                    .append(money(line.get("price"))).append('#').append(line.get("icon")).append('#')
                    .append(quantity(line.get("qty"))).append('#').append(money(total)).append(';');
        }
        return reply.toString();
    }

    /** The open orders of that catalogue, one per store, become invoices; those orders are empty again. */
    private static String invoice(String catalogue) {
        Object idCatalogue = value("SELECT id_catalogue FROM catalogues WHERE name = ? OR CAST(id_catalogue AS VARCHAR) = ?",
                catalogue, catalogue);
        if (idCatalogue == null) {
            return "CATALOGUE NOT FOUND";
        }
        List<Map<String, Object>> stores = rows("SELECT o.id_store, SUM(o.qty * i.price) AS total FROM order_lines o"
                + " JOIN catalogue_items i ON i.id_item = o.id_item WHERE i.id_catalogue = ? GROUP BY o.id_store ORDER BY o.id_store",
                idCatalogue);
        if (stores.isEmpty()) {
            return "NO OPEN ORDER";
        }
        for (Map<String, Object> store : stores) {
            int idInvoice = insert("INSERT INTO invoices (id_catalogue, id_store, created_at, total) VALUES (?, ?, LOCALTIMESTAMP, ?)",
                    idCatalogue, store.get("id_store"), ((BigDecimal) store.get("total")).setScale(2, RoundingMode.HALF_UP));
            update("INSERT INTO invoice_lines (id_invoice, id_item, qty, price) SELECT ?, o.id_item, o.qty, i.price FROM order_lines o"
                    + " JOIN catalogue_items i ON i.id_item = o.id_item WHERE o.id_store = ? AND i.id_catalogue = ?",
                    idInvoice, store.get("id_store"), idCatalogue);
            update("DELETE FROM order_lines WHERE id_store = ? AND id_item IN (SELECT id_item FROM catalogue_items WHERE id_catalogue = ?)",
                    store.get("id_store"), idCatalogue);
        }
        return "OK";
    }

    // ---- recipes, dishes, reports ---------------------------------------------------------------

    private static String getRecipe(String idTask) {
        Map<String, Object> recipe = row("SELECT r.id_recipe, r.name, r.description, r.recipe_class, r.crockery, r.sauce, r.photo_url"
                + " FROM tasks t JOIN recipes r ON r.id_recipe = t.id_recipe WHERE t.id_task = ?", id(idTask));
        if (recipe == null) {
            return "FAILED";
        }
        return String.join(";", String.valueOf(recipe.get("id_recipe")), clean(recipe.get("name"), ";"), clean(recipe.get("description"), ";"),
                clean(recipe.get("recipe_class"), ";"), clean(recipe.get("crockery"), ";"), clean(recipe.get("sauce"), ";"),
                String.valueOf(recipe.get("photo_url")));
    }

    private static String orderDish(String idPerson, String dish) {
        Object person = value("SELECT id_person FROM persons WHERE id_person = ?", id(idPerson));
        Object recipe = value("SELECT id_recipe FROM recipes WHERE name = ?", dish);
        if (person == null) {
            return "UNKNOWN PERSON";
        }
        if (recipe == null) {
            return "UNKNOWN DISH";
        }
        insert("INSERT INTO dish_orders (id_person, id_recipe, ordered_at) VALUES (?, ?, LOCALTIMESTAMP)", person, recipe);
        return "OK";
    }

    private static String renderReport(String reportName, String paramName, String paramValue) {
        Object base = value("SELECT base_url FROM reports WHERE name = ?", reportName);
        if (base == null) {
            return "ERROR: no report " + reportName;
        }
        return paramName.isEmpty() ? base.toString()
                : base + "?" + URLEncoder.encode(paramName, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(paramValue, StandardCharsets.UTF_8);
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The person whose device this is, or null. */
    private static Object person(String serial) {
        return value("SELECT id_person FROM devices WHERE serial = ?", serial);
    }

    private static Map<String, Object> task(String idTask) {
        return row("SELECT t.*, s.name AS store FROM tasks t JOIN stores s ON s.id_store = t.id_store WHERE t.id_task = ?", id(idTask));
    }

    /** Why a write to this task's question is refused, or null. */
    private static String refusal(Map<String, Object> task, Object question) {
        if (task == null) {
            return "TASK NOT FOUND";
        }
        if (task.get("closed_at") != null) {
            return "TASK NOT OPEN";
        }
        return question == null ? "QUESTION NOT FOUND" : null;
    }

    /** Manager, start and end odometer: a non-empty value is stored ("0" is the app's "no reading"). */
    private static void storeTaskFields(Map<String, Object> task, String manager, String startOdo, String endOdo) {
        if (!manager.isEmpty()) {
            update("UPDATE tasks SET manager = ? WHERE id_task = ?", manager, task.get("id_task"));
        }
        if (!startOdo.isEmpty() && !startOdo.equals("0")) {
            update("UPDATE tasks SET start_odo = ? WHERE id_task = ?", startOdo, task.get("id_task"));
        }
        if (!endOdo.isEmpty() && !endOdo.equals("0")) {
            update("UPDATE tasks SET end_odo = ? WHERE id_task = ?", endOdo, task.get("id_task"));
        }
    }

    private static boolean odometer(String reading) {
        return reading.isEmpty() || reading.matches("\\d{1,9}(\\.\\d{1,2})?");
    }

    private static List<String> requiredSignatures(Map<String, Object> task) {
        List<String> types = new ArrayList<>();
        if (Boolean.TRUE.equals(task.get("require_store_signature"))) {
            types.add(STORE_SIGNATURE);
        }
        if (Boolean.TRUE.equals(task.get("require_ops_signature"))) {
            types.add(OPS_SIGNATURE);
        }
        return types;
    }

    private static boolean hasSignature(Map<String, Object> task, String type) {
        return value("SELECT id_photo FROM photos WHERE kind = 'signature' AND id_task = ? AND signature_type = ?",
                task.get("id_task"), type) != null;
    }

    /** Every signature the task requires is stored. */
    private static boolean signed(Map<String, Object> task) {
        return requiredSignatures(task).stream().allMatch(type -> hasSignature(task, type));
    }

    /** A question's id, or null when there is no such question. */
    private static Object questionId(String idQuestion) {
        return value("SELECT id_question FROM questions WHERE id_question = ?", id(idQuestion));
    }

    /** A store given by id or by name (the app sends the name as "IDStore"), or null. */
    private static Object storeId(String idOrName) {
        return value("SELECT id_store FROM stores WHERE name = ? OR CAST(id_store AS VARCHAR) = ?", idOrName, idOrName);
    }

    /** A numeric id, or null for anything else (so a lookup finds nothing). */
    private static Integer id(String text) {
        return text != null && text.matches("\\d{1,9}") ? Integer.valueOf(text) : null;
    }

    /** Photo properties are Base64 with line breaks (Android's DEFAULT): null when empty or unreadable. */
    private static byte[] decode(String photo) {
        try {
            byte[] data = Base64.getDecoder().decode(photo.replaceAll("\\s", ""));
            return data.length == 0 ? null : data;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static String photoList(List<Map<String, Object>> photos) {
        StringBuilder reply = new StringBuilder();
        for (Map<String, Object> photo : photos) {
            reply.append(photo.get("id_photo")).append('#').append(SiloService.baseUrl).append("/photos/")
                    .append(photo.get("id_photo")).append(".jpg;");
        }
        return reply.toString();
    }

    /** One record per row: the named columns joined by field, each record ended by end. */
    private static String list(List<Map<String, Object>> rows, String field, String end, String... columns) {
        StringBuilder reply = new StringBuilder();
        for (Map<String, Object> row : rows) {
            List<String> fields = new ArrayList<>();
            for (String column : columns) {
                fields.add(clean(row.get(column), field + end));
            }
            reply.append(String.join(field, fields)).append(end);
        }
        return reply.toString();
    }

    /** Text as a reply field: the reply's separators and line breaks become spaces; "-" when empty. */
    private static String clean(Object text, String separators) {
        StringBuilder cleaned = new StringBuilder(text == null ? "" : text.toString());
        for (int i = 0; i < cleaned.length(); i++) {
            char c = cleaned.charAt(i);
            if (separators.indexOf(c) >= 0 || c == '\r' || c == '\n') {
                cleaned.setCharAt(i, ' ');
            }
        }
        String field = cleaned.toString().trim();
        return field.isEmpty() ? "-" : field;
    }

    private static String orElse(Object text, String fallback) {
        return text == null ? fallback : text.toString();
    }

    private static String trueFalse(Object flag) {
        return Boolean.TRUE.equals(flag) ? "True" : "False";
    }

    private static String money(Object amount) {
        return ((BigDecimal) amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String quantity(Object qty) {
        return qty == null ? "0" : ((BigDecimal) qty).stripTrailingZeros().toPlainString();
    }
}
