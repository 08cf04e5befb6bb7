-- silo-seed.sql: the data of the SiloFunctions.asmx STAND-IN (stubs/service/siloservice), not of the real service.
-- Run at start and on every SiloService.reset(): it creates every table and fills it. Plain H2 SQL.
-- Dates are relative to the moment of loading (CURRENT_DATE / LOCALTIMESTAMP), so filters and "sec ago" stay meaningful.
--
-- Key ids (tests may rely on them):
--   device serial 'dynamis-test-device'   -> person 2 'Thandi Mokoena' (FunctionBAS.IDUser defaults to "2")
--   device serial 'dynamis-other-device'  -> person 3 'Pieter Botha' (has one open and one closed task of his own)
--   stores (ListStoresEx lists them in id order): 1 'Sandton City' (-26.1076, 28.0567, radius 0.5 km), 2 'Rosebank Mall' (-26.1467, 28.0436, 0.5 km),
--           3 'Melrose Arch' (-26.1318, 28.0683, 1.0 km)
--   task filters: 'All my tasks', 'Due today' (deadline today or earlier), 'Store visits' (task type 'Store Visit')
--   open tasks of person 2 (module / checklist / flags):
--     101 'Store Evaluation'   Sandton City  module Checklist, checklist 1 (2 sections, questions 1-4), odometer, Area manager + Store manager signatures
--     102 'Opening checks'     Rosebank Mall module Checklist, checklist 4 (1 section, questions 10-11), no odometer, no signatures
--     103 'Store Visit'        Melrose Arch  module Observations, checklist 0, odometer, Store manager signature; observation 1 (with photo 2)
--     104 'Fridge temperatures' Sandton City module Capture, checklist 2 (questions 5-7, question 5 holds 3.5), target co.za.valrotra.dynamis.CaptureValues, no odometer
--     105 'Briefing'           Rosebank Mall module Instructions, checklist 0, 3 instruction lines, no odometer
--     106 'Complete order'     Sandton City  module Recipe, checklist 0, recipe 1 'Chicken Alfredo'
--     107 'Stock count'        Melrose Arch  module Capture, checklist 3 (questions 8-9), target co.za.valrotra.dynamis.CaptureValues, odometer
--   open task of person 3: 108 'Store Evaluation' Rosebank Mall.   Closed (History): 90, 91 (person 2), 92 (person 3)
--   checklist 1: section 'Front of house' = question 1 (requires a photo), 2; section 'Back of house' = question 3 (metric type 1), 4
--   metric type 1 'Temperatures': metrics 1 'Walk-in fridge', 2 'Freezer' (°C); metric 1 holds 4 for task 101 / question 3
--   photos: 1 = answer photo of task 101 question 3; 2 = photo of observation 1. New ids of any table start at 200 (photos, observations: 100)
--   catalogues: 1 'Dry goods' (items 1-3), 2 'Cleaning supplies' (items 4-5); open order: Sandton City, item 1, quantity 2
--   recipes: 1 'Chicken Alfredo' (Mains), 2 'Caesar Salad' (Starters), 3 'Chocolate Brownie' (Desserts), 4 'Beef Burger' (Mains); menu 1 = Starters, Mains, Desserts
--   training modules 'Service basics', 'Kitchen safety'; lesson "Welcome a guest as the maitre'd" has 3 test questions
--   manuals: Induction 'Company induction', 'Health and safety'; BOH 'Kitchen operations'; FOH 'Guest service standards'; Management 'Shift management'
--   reports: 'Daily sales', 'Stock variance';  device reading of 'dynamis-test-device' taken 42 s before loading
--   device reading of serial 'dynamis-storm-device' (rain, storm, higher usage, grid and balance); 'dynamis-other-device' has none

CREATE TABLE persons (id_person INT PRIMARY KEY, name VARCHAR(100) NOT NULL, user_group VARCHAR(100) NOT NULL);
CREATE TABLE devices (serial VARCHAR(100) PRIMARY KEY, id_person INT NOT NULL REFERENCES persons);
CREATE TABLE features (id_person INT NOT NULL REFERENCES persons, pos INT NOT NULL, title VARCHAR(100) NOT NULL,
  module VARCHAR(50) NOT NULL, activity_name VARCHAR(200) NOT NULL, id_checklist VARCHAR(20) NOT NULL,
  task_type VARCHAR(100) NOT NULL, icon_name VARCHAR(20) NOT NULL);
CREATE TABLE stores (id_store INT PRIMARY KEY, name VARCHAR(100) NOT NULL UNIQUE, latitude DOUBLE PRECISION NOT NULL,
  longitude DOUBLE PRECISION NOT NULL, radius_km DOUBLE PRECISION NOT NULL);
CREATE TABLE managers (id_store INT NOT NULL REFERENCES stores, pos INT NOT NULL, name VARCHAR(100) NOT NULL);
CREATE TABLE task_filters (pos INT NOT NULL, name VARCHAR(100) NOT NULL UNIQUE, task_type VARCHAR(100), due_within_days INT);

CREATE TABLE checklists (id_checklist INT PRIMARY KEY, name VARCHAR(100) NOT NULL);
CREATE TABLE sections (id_section INT PRIMARY KEY, id_checklist INT NOT NULL REFERENCES checklists, pos INT NOT NULL, name VARCHAR(100) NOT NULL);
CREATE TABLE metric_types (id_metric_type INT PRIMARY KEY, name VARCHAR(100) NOT NULL);
CREATE TABLE metrics (id_metric INT PRIMARY KEY, id_metric_type INT NOT NULL REFERENCES metric_types, pos INT NOT NULL,
  metric VARCHAR(100) NOT NULL, unit VARCHAR(20) NOT NULL);
CREATE TABLE questions (id_question INT PRIMARY KEY, id_section INT NOT NULL REFERENCES sections, pos INT NOT NULL,
  question VARCHAR(300) NOT NULL, id_metric_type INT DEFAULT 0 NOT NULL, require_photo BOOLEAN DEFAULT FALSE NOT NULL, unit VARCHAR(20));

-- What RegisterTask creates, and the capture menu (is_capture rows, grouped by capture_section).
CREATE TABLE task_types (name VARCHAR(100) PRIMARY KEY, module VARCHAR(50) NOT NULL, id_checklist INT NOT NULL,
  is_capture BOOLEAN NOT NULL, capture_section VARCHAR(100), target VARCHAR(200), require_odometer BOOLEAN NOT NULL,
  require_ops_signature BOOLEAN NOT NULL, require_store_signature BOOLEAN NOT NULL);

CREATE TABLE recipes (id_recipe INT PRIMARY KEY, name VARCHAR(100) NOT NULL UNIQUE, description VARCHAR(300) NOT NULL,
  recipe_class VARCHAR(50) NOT NULL, crockery VARCHAR(100) NOT NULL, sauce VARCHAR(100) NOT NULL, photo_url VARCHAR(300) NOT NULL);
CREATE TABLE ingredients (id_recipe INT NOT NULL REFERENCES recipes, pos INT NOT NULL, ingredient VARCHAR(100) NOT NULL,
  qty VARCHAR(20) NOT NULL, unit VARCHAR(20) NOT NULL);
CREATE TABLE recipe_steps (id_recipe INT NOT NULL REFERENCES recipes, pos INT NOT NULL, step VARCHAR(300) NOT NULL);
CREATE TABLE menu_sections (id_menu INT NOT NULL, pos INT NOT NULL, recipe_class VARCHAR(50) NOT NULL);
CREATE TABLE dish_orders (id_order INT GENERATED BY DEFAULT AS IDENTITY (START WITH 200) PRIMARY KEY,
  id_person INT NOT NULL REFERENCES persons, id_recipe INT NOT NULL REFERENCES recipes, ordered_at TIMESTAMP NOT NULL);

-- closed_at NULL = open task; follow_up is the deadline given when the task was finished.
CREATE TABLE tasks (id_task INT GENERATED BY DEFAULT AS IDENTITY (START WITH 200) PRIMARY KEY,
  id_person INT NOT NULL REFERENCES persons, id_store INT NOT NULL REFERENCES stores, task_type VARCHAR(100) NOT NULL,
  deadline DATE NOT NULL, id_checklist INT DEFAULT 0 NOT NULL, module VARCHAR(50) NOT NULL, is_capture BOOLEAN DEFAULT FALSE NOT NULL,
  target VARCHAR(200), require_odometer BOOLEAN DEFAULT FALSE NOT NULL, require_ops_signature BOOLEAN DEFAULT FALSE NOT NULL,
  require_store_signature BOOLEAN DEFAULT FALSE NOT NULL, id_recipe INT REFERENCES recipes, manager VARCHAR(100),
  start_odo VARCHAR(20), end_odo VARCHAR(20), follow_up DATE, closed_at TIMESTAMP);
CREATE TABLE instructions (id_task INT NOT NULL REFERENCES tasks, pos INT NOT NULL, text_line VARCHAR(300) NOT NULL);
-- checked: Yes/No of a checklist answer (NULL for a capture value); amount: a capture value.
CREATE TABLE answers (id_task INT NOT NULL REFERENCES tasks, id_question INT NOT NULL REFERENCES questions, checked VARCHAR(3),
  comment_text VARCHAR(1000), amount VARCHAR(100), answered_at TIMESTAMP NOT NULL, PRIMARY KEY (id_task, id_question));
CREATE TABLE metric_values (id_task INT NOT NULL REFERENCES tasks, id_question INT NOT NULL REFERENCES questions,
  id_metric INT NOT NULL REFERENCES metrics, amount VARCHAR(100) NOT NULL, PRIMARY KEY (id_task, id_question, id_metric));
CREATE TABLE observations (id_observation INT GENERATED BY DEFAULT AS IDENTITY (START WITH 100) PRIMARY KEY,
  guid VARCHAR(100) NOT NULL UNIQUE, id_task INT NOT NULL REFERENCES tasks, id_person INT, id_section INT,
  observe VARCHAR(2000), correction VARCHAR(2000), saved_at TIMESTAMP NOT NULL);
-- kind: answer (id_task, id_question), observation (guid), odometer_start / odometer_end (id_task), signature (id_task, signature_type)
CREATE TABLE photos (id_photo INT GENERATED BY DEFAULT AS IDENTITY (START WITH 100) PRIMARY KEY, kind VARCHAR(20) NOT NULL,
  id_task INT, id_question INT, guid VARCHAR(100), signature_type VARCHAR(50), data VARBINARY NOT NULL, taken_at TIMESTAMP NOT NULL);

CREATE TABLE catalogues (id_catalogue INT PRIMARY KEY, name VARCHAR(100) NOT NULL UNIQUE, icon VARCHAR(300) NOT NULL);
CREATE TABLE catalogue_items (id_item INT PRIMARY KEY, id_catalogue INT NOT NULL REFERENCES catalogues,
  description VARCHAR(200) NOT NULL, price DECIMAL(10,2) NOT NULL, icon VARCHAR(300) NOT NULL);
-- the open order of each store: one row per item ordered
CREATE TABLE order_lines (id_store INT NOT NULL REFERENCES stores, id_item INT NOT NULL REFERENCES catalogue_items,
  qty DECIMAL(12,3) NOT NULL, PRIMARY KEY (id_store, id_item));
CREATE TABLE invoices (id_invoice INT GENERATED BY DEFAULT AS IDENTITY (START WITH 200) PRIMARY KEY,
  id_catalogue INT NOT NULL REFERENCES catalogues, id_store INT NOT NULL REFERENCES stores, created_at TIMESTAMP NOT NULL,
  total DECIMAL(12,2) NOT NULL);
CREATE TABLE invoice_lines (id_invoice INT NOT NULL REFERENCES invoices, id_item INT NOT NULL REFERENCES catalogue_items,
  qty DECIMAL(12,3) NOT NULL, price DECIMAL(10,2) NOT NULL);

CREATE TABLE training_modules (name VARCHAR(100) PRIMARY KEY, pos INT NOT NULL);
CREATE TABLE lessons (id_lesson INT PRIMARY KEY, module VARCHAR(100) NOT NULL REFERENCES training_modules, pos INT NOT NULL,
  title VARCHAR(200) NOT NULL UNIQUE, bulletin VARCHAR(1000) NOT NULL, video_url VARCHAR(300) NOT NULL, landscape BOOLEAN NOT NULL);
CREATE TABLE test_questions (id_lesson INT NOT NULL REFERENCES lessons, pos INT NOT NULL, question VARCHAR(300) NOT NULL);
CREATE TABLE manuals (name VARCHAR(100) PRIMARY KEY, manual_type VARCHAR(20) NOT NULL, pos INT NOT NULL, pdf_url VARCHAR(300) NOT NULL);
CREATE TABLE reports (name VARCHAR(100) PRIMARY KEY, base_url VARCHAR(300) NOT NULL);
CREATE TABLE device_readings (serial VARCHAR(100) NOT NULL, taken_at TIMESTAMP NOT NULL, label VARCHAR(50) NOT NULL,
  pv VARCHAR(20) NOT NULL, soc VARCHAR(20) NOT NULL, battery VARCHAR(20) NOT NULL, grid VARCHAR(20) NOT NULL,
  load_kw VARCHAR(20) NOT NULL, weather_icon VARCHAR(300) NOT NULL, rain_message VARCHAR(200) NOT NULL,
  weather_message VARCHAR(200) NOT NULL, usage_text VARCHAR(200) NOT NULL, bias VARCHAR(200) NOT NULL);

-- People, devices, menu -------------------------------------------------------------------------
INSERT INTO persons VALUES (2, 'Thandi Mokoena', 'Area managers'), (3, 'Pieter Botha', 'Store managers');
INSERT INTO devices VALUES ('dynamis-test-device', 2), ('dynamis-other-device', 3);

INSERT INTO features VALUES
  (2, 1, 'My tasks', 'Tasks', 'co.za.valrotra.dynamis.Tasks', '0', '-', 'Tasks'),
  (2, 2, 'Store visit', 'Observations', 'co.za.valrotra.dynamis.NewObservation', '0', 'Store Visit', 'Observations'),
  (2, 3, 'Store evaluation', 'Evaluation', 'co.za.valrotra.dynamis.NewObservation', '1', 'Store Evaluation', 'Evaluation'),
  (2, 4, 'Captures', 'Capture', 'co.za.valrotra.dynamis.CaptureSections', '0', '-', 'Checklist1'),
  (2, 5, 'Catalogues', 'Catalogues', 'co.za.valrotra.dynamis.Catalogues', '0', '-', 'Checklist2'),
  (2, 6, 'History', 'History', 'co.za.valrotra.dynamis.History', '0', '-', 'Calender'),
  (2, 7, 'Dish ordering', 'Ordering', 'co.za.valrotra.dynamis.Ordering', '1', '-', 'Checklist3'),
  (2, 8, 'Training', 'Training', 'co.za.valrotra.dynamis.TrainingMenu', '0', '-', 'Training'),
  (2, 9, 'Manuals', 'Manuals', 'co.za.valrotra.dynamis.manualsmenu', '0', '-', 'Checklist4'),
  (2, 10, 'Power dashboard', 'Dashboard', 'co.za.valrotra.dynamis.dashboard', '0', '-', 'Checklist5'),
  (3, 1, 'My tasks', 'Tasks', 'co.za.valrotra.dynamis.Tasks', '0', '-', 'Tasks'),
  (3, 2, 'History', 'History', 'co.za.valrotra.dynamis.History', '0', '-', 'Calender');

-- Stores ----------------------------------------------------------------------------------------
INSERT INTO stores VALUES (1, 'Sandton City', -26.1076, 28.0567, 0.5), (2, 'Rosebank Mall', -26.1467, 28.0436, 0.5),
  (3, 'Melrose Arch', -26.1318, 28.0683, 1.0);
INSERT INTO managers VALUES (1, 1, 'Lerato Dlamini'), (1, 2, 'Sipho Khumalo'), (2, 1, 'Ayanda Zulu'), (3, 1, 'Johan van Wyk');
INSERT INTO task_filters VALUES (1, 'All my tasks', NULL, NULL), (2, 'Due today', NULL, 0), (3, 'Store visits', 'Store Visit', NULL);

-- Checklists, questions, metrics -----------------------------------------------------------------
INSERT INTO checklists VALUES (1, 'Store Evaluation'), (2, 'Fridge temperatures'), (3, 'Stock count'), (4, 'Opening checks');
INSERT INTO sections VALUES (1, 1, 1, 'Front of house'), (2, 1, 2, 'Back of house'), (3, 2, 1, 'Readings'), (4, 3, 1, 'Counts'),
  (5, 4, 1, 'Before opening');
INSERT INTO metric_types VALUES (1, 'Temperatures');
INSERT INTO metrics VALUES (1, 1, 1, 'Walk-in fridge', '°C'), (2, 1, 2, 'Freezer', '°C');
INSERT INTO questions (id_question, id_section, pos, question, id_metric_type, require_photo, unit) VALUES
  (1, 1, 1, 'Is the entrance clean and welcoming?', 0, TRUE, NULL),
  (2, 1, 2, 'Are the menus clean and undamaged?', 0, FALSE, NULL),
  (3, 2, 1, 'Are the fridge temperatures within range?', 1, FALSE, NULL),
  (4, 2, 2, 'Are the floors dry and clear?', 0, FALSE, NULL),
  (5, 3, 1, 'Walk-in fridge', 0, FALSE, '°C'),
  (6, 3, 2, 'Freezer', 0, FALSE, '°C'),
  (7, 3, 3, 'Display fridge', 0, FALSE, '°C'),
  (8, 4, 1, 'Cake flour', 0, FALSE, 'kg'),
  (9, 4, 2, 'Sunflower oil', 0, FALSE, 'l'),
  (10, 5, 1, 'Are the tills counted and signed off?', 0, FALSE, NULL),
  (11, 5, 2, 'Is the music and lighting set?', 0, FALSE, NULL);

INSERT INTO task_types VALUES
  ('Store Evaluation', 'Checklist', 1, FALSE, NULL, NULL, TRUE, TRUE, TRUE),
  ('Opening checks', 'Checklist', 4, FALSE, NULL, NULL, FALSE, FALSE, FALSE),
  ('Store Visit', 'Observations', 0, FALSE, NULL, NULL, TRUE, FALSE, TRUE),
  ('Fridge temperatures', 'Capture', 2, TRUE, 'Food safety', 'co.za.valrotra.dynamis.CaptureValues', FALSE, FALSE, FALSE),
  ('Stock count', 'Capture', 3, TRUE, 'Stock', 'co.za.valrotra.dynamis.CaptureValues', TRUE, FALSE, FALSE);

-- Recipes and the dish menu ---------------------------------------------------------------------
INSERT INTO recipes VALUES
  (1, 'Chicken Alfredo', 'Fettuccine in a creamy parmesan sauce with grilled chicken', 'Mains', 'Pasta bowl', 'Alfredo sauce',
      'https://media.example/recipes/chicken-alfredo.jpg'),
  (2, 'Caesar Salad', 'Cos lettuce with croutons, parmesan and anchovies', 'Starters', 'Side plate', 'Caesar dressing',
      'https://media.example/recipes/caesar-salad.jpg'),
  (3, 'Chocolate Brownie', 'Warm brownie with vanilla ice cream', 'Desserts', 'Dessert plate', 'Chocolate sauce',
      'https://media.example/recipes/chocolate-brownie.jpg'),
  (4, 'Beef Burger', '200 g beef patty on a toasted bun with chips', 'Mains', 'Wooden board', 'Burger sauce',
      'https://media.example/recipes/beef-burger.jpg');
INSERT INTO ingredients VALUES
  (1, 1, 'Fettuccine', '250', 'g'), (1, 2, 'Chicken breast', '180', 'g'), (1, 3, 'Cream', '120', 'ml'), (1, 4, 'Parmesan', '30', 'g'),
  (2, 1, 'Cos lettuce', '1', 'head'), (2, 2, 'Croutons', '40', 'g'), (2, 3, 'Caesar dressing', '50', 'ml'),
  (3, 1, 'Brownie', '1', 'slice'), (3, 2, 'Vanilla ice cream', '1', 'scoop'),
  (4, 1, 'Beef patty', '200', 'g'), (4, 2, 'Burger bun', '1', 'each'), (4, 3, 'Chips', '150', 'g');
INSERT INTO recipe_steps VALUES
  (1, 1, 'Boil the fettuccine for 9 minutes'), (1, 2, 'Grill the chicken breast and slice it'),
  (1, 3, 'Warm the cream with the parmesan until it thickens'), (1, 4, 'Toss the pasta in the sauce and top with the chicken'),
  (2, 1, 'Tear the lettuce into a bowl'), (2, 2, 'Add the dressing and croutons and toss'),
  (3, 1, 'Warm the brownie for 20 seconds'), (3, 2, 'Serve with a scoop of ice cream and the sauce'),
  (4, 1, 'Grill the patty for 4 minutes a side'), (4, 2, 'Toast the bun and build the burger'), (4, 3, 'Serve with the chips');
INSERT INTO menu_sections VALUES (1, 1, 'Starters'), (1, 2, 'Mains'), (1, 3, 'Desserts');
INSERT INTO dish_orders (id_order, id_person, id_recipe, ordered_at) VALUES (1, 2, 2, DATEADD(MINUTE, -10, LOCALTIMESTAMP));

-- Tasks -----------------------------------------------------------------------------------------
INSERT INTO tasks (id_task, id_person, id_store, task_type, deadline, id_checklist, module, is_capture, target,
    require_odometer, require_ops_signature, require_store_signature, id_recipe, manager, start_odo, end_odo, follow_up, closed_at) VALUES
  (101, 2, 1, 'Store Evaluation', DATEADD(DAY, 2, CURRENT_DATE), 1, 'Checklist', FALSE, NULL, TRUE, TRUE, TRUE, NULL, NULL, NULL, NULL, NULL, NULL),
  (102, 2, 2, 'Opening checks', CURRENT_DATE, 4, 'Checklist', FALSE, NULL, FALSE, FALSE, FALSE, NULL, NULL, NULL, NULL, NULL, NULL),
  (103, 2, 3, 'Store Visit', DATEADD(DAY, 1, CURRENT_DATE), 0, 'Observations', FALSE, NULL, TRUE, FALSE, TRUE, NULL, NULL, NULL, NULL, NULL, NULL),
  (104, 2, 1, 'Fridge temperatures', CURRENT_DATE, 2, 'Capture', TRUE, 'co.za.valrotra.dynamis.CaptureValues', FALSE, FALSE, FALSE, NULL, NULL, NULL, NULL, NULL, NULL),
  (105, 2, 2, 'Briefing', DATEADD(DAY, 3, CURRENT_DATE), 0, 'Instructions', FALSE, NULL, FALSE, FALSE, FALSE, NULL, NULL, NULL, NULL, NULL, NULL),
  (106, 2, 1, 'Complete order', CURRENT_DATE, 0, 'Recipe', FALSE, NULL, FALSE, FALSE, FALSE, 1, NULL, NULL, NULL, NULL, NULL),
  (107, 2, 3, 'Stock count', DATEADD(DAY, 5, CURRENT_DATE), 3, 'Capture', TRUE, 'co.za.valrotra.dynamis.CaptureValues', TRUE, FALSE, FALSE, NULL, NULL, NULL, NULL, NULL, NULL),
  (108, 3, 2, 'Store Evaluation', DATEADD(DAY, 2, CURRENT_DATE), 1, 'Checklist', FALSE, NULL, TRUE, TRUE, TRUE, NULL, NULL, NULL, NULL, NULL, NULL),
  (90, 2, 1, 'Store Visit', DATEADD(DAY, -4, CURRENT_DATE), 0, 'Observations', FALSE, NULL, TRUE, FALSE, TRUE, NULL, 'Lerato Dlamini', '48210', '48262', NULL,
      DATEADD(DAY, -3, LOCALTIMESTAMP)),
  (91, 2, 3, 'Opening checks', DATEADD(DAY, -1, CURRENT_DATE), 4, 'Checklist', FALSE, NULL, FALSE, FALSE, FALSE, NULL, NULL, NULL, NULL, NULL,
      DATEADD(DAY, -1, LOCALTIMESTAMP)),
  (92, 3, 2, 'Opening checks', DATEADD(DAY, -2, CURRENT_DATE), 4, 'Checklist', FALSE, NULL, FALSE, FALSE, FALSE, NULL, NULL, NULL, NULL, NULL,
      DATEADD(DAY, -2, LOCALTIMESTAMP));
INSERT INTO instructions VALUES (105, 1, 'Check the till float before opening'), (105, 2, 'Brief the team on the specials of the day'),
  (105, 3, 'Confirm the delivery times with the kitchen');
INSERT INTO answers (id_task, id_question, checked, comment_text, amount, answered_at) VALUES
  (101, 3, 'Yes', 'Walk-in fridge at 4 degrees', NULL, LOCALTIMESTAMP),
  (104, 5, NULL, 'Read at opening', '3.5', LOCALTIMESTAMP);
INSERT INTO metric_values VALUES (101, 3, 1, '4');
INSERT INTO observations (id_observation, guid, id_task, id_person, id_section, observe, correction, saved_at) VALUES
  (1, '6f1c2d3e-0000-4000-8000-000000000001', 103, 2, 0, 'Spillage near the back door', 'Mop it and put up a warning sign', LOCALTIMESTAMP);
-- a 4x4 JPEG
INSERT INTO photos (id_photo, kind, id_task, id_question, guid, signature_type, data, taken_at) VALUES
  (1, 'answer', 101, 3, NULL, NULL, X'FFD8FFE000104A46494600010200000100010000FFDB004300080606070605080707070909080A0C140D0C0B0B0C1912130F141D1A1F1E1D1A1C1C20242E2720222C231C1C2837292C30313434341F27393D38323C2E333432FFDB0043010909090C0B0C180D0D1832211C213232323232323232323232323232323232323232323232323232323232323232323232323232323232323232323232323232FFC00011080004000403012200021101031101FFC4001F0000010501010101010100000000000000000102030405060708090A0BFFC400B5100002010303020403050504040000017D01020300041105122131410613516107227114328191A1082342B1C11552D1F02433627282090A161718191A25262728292A3435363738393A434445464748494A535455565758595A636465666768696A737475767778797A838485868788898A92939495969798999AA2A3A4A5A6A7A8A9AAB2B3B4B5B6B7B8B9BAC2C3C4C5C6C7C8C9CAD2D3D4D5D6D7D8D9DAE1E2E3E4E5E6E7E8E9EAF1F2F3F4F5F6F7F8F9FAFFC4001F0100030101010101010101010000000000000102030405060708090A0BFFC400B51100020102040403040705040400010277000102031104052131061241510761711322328108144291A1B1C109233352F0156272D10A162434E125F11718191A262728292A35363738393A434445464748494A535455565758595A636465666768696A737475767778797A82838485868788898A92939495969798999AA2A3A4A5A6A7A8A9AAB2B3B4B5B6B7B8B9BAC2C3C4C5C6C7C8C9CAD2D3D4D5D6D7D8D9DAE2E3E4E5E6E7E8E9EAF2F3F4F5F6F7F8F9FAFFDA000C03010002110311003F00E7E8A28AF10FBD3FFFD9', LOCALTIMESTAMP);
INSERT INTO photos (id_photo, kind, id_task, id_question, guid, signature_type, data, taken_at)
  SELECT 2, 'observation', NULL, NULL, '6f1c2d3e-0000-4000-8000-000000000001', NULL, data, LOCALTIMESTAMP FROM photos WHERE id_photo = 1;

-- Catalogues ------------------------------------------------------------------------------------
INSERT INTO catalogues VALUES (1, 'Dry goods', 'https://media.example/catalogues/dry-goods.png'),
  (2, 'Cleaning supplies', 'https://media.example/catalogues/cleaning-supplies.png');
INSERT INTO catalogue_items VALUES
  (1, 1, 'Cake flour 10 kg', 189.99, 'https://media.example/catalogues/cake-flour.png'),
  (2, 1, 'Sunflower oil 5 l', 149.50, 'https://media.example/catalogues/sunflower-oil.png'),
  (3, 1, 'Basmati rice 2 kg', 64.00, 'https://media.example/catalogues/basmati-rice.png'),
  (4, 2, 'Dishwashing liquid 5 l', 89.90, 'https://media.example/catalogues/dishwashing-liquid.png'),
  (5, 2, 'Surface sanitiser 750 ml', 45.00, 'https://media.example/catalogues/surface-sanitiser.png');
INSERT INTO order_lines VALUES (1, 1, 2);

-- Training, manuals, reports, device readings ----------------------------------------------------
INSERT INTO training_modules VALUES ('Service basics', 1), ('Kitchen safety', 2);
INSERT INTO lessons VALUES
  (1, 'Service basics', 1, 'Welcome a guest as the maitre''d', 'Greet every guest within 30 seconds and walk them to the table',
      'https://media.example/training/welcome.mp4', TRUE),
  (2, 'Service basics', 2, 'Take an order', 'Repeat the order back and note any allergies', 'https://media.example/training/take-order.mp4', FALSE),
  (3, 'Kitchen safety', 1, 'Knife handling', 'Carry knives point down and never leave them in the sink',
      'https://media.example/training/knife-handling.mp4', TRUE);
INSERT INTO test_questions VALUES
  (1, 1, 'Greet the guest within 30 seconds'), (1, 2, 'Offer to take coats and bags'), (1, 3, 'Walk the guest to the table'),
  (2, 1, 'Repeat the order back to the guest'), (2, 2, 'Ask about allergies'),
  (3, 1, 'Carry the knife point down');
INSERT INTO manuals VALUES
  ('Company induction', 'Induction', 1, 'https://media.example/manuals/company-induction.pdf'),
  ('Health and safety', 'Induction', 2, 'https://media.example/manuals/health-and-safety.pdf'),
  ('Kitchen operations', 'BOH', 1, 'https://media.example/manuals/kitchen-operations.pdf'),
  ('Guest service standards', 'FOH', 1, 'https://media.example/manuals/guest-service-standards.pdf'),
  ('Shift management', 'Management', 1, 'https://media.example/manuals/shift-management.pdf');
INSERT INTO reports VALUES ('Daily sales', 'https://reports.example/render/daily-sales'),
  ('Stock variance', 'https://reports.example/render/stock-variance');
INSERT INTO device_readings VALUES ('dynamis-test-device', DATEADD(SECOND, -42, LOCALTIMESTAMP), 'Home', '3.2 kW', '78%',
  '-0.8 kW', '0.0 kW', '2.4 kW', 'https://media.example/weather/sunny.png', 'Dry for the next 24 hours', 'Clement weather',
  'Usage is 12% lower than yesterday', 'Running mostly on panel power');
INSERT INTO device_readings VALUES ('dynamis-storm-device', DATEADD(SECOND, -5, LOCALTIMESTAMP), 'Site', '0.4 kW', '35%',
  '1.1 kW', '2.6 kW', '3.0 kW', 'https://media.example/weather/storm.png', 'Rain expected after 14h00', 'Thunderstorms',
  'Usage is 20% higher than yesterday', 'Topping up from the grid to keep the balance');
