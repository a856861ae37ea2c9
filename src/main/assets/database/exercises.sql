-- Exercise data, run statement by statement into the app's exercise database on first load.
-- unit is shown after a count. pictures are file names under assets/exercise/, comma-separated.
-- A session (day) lists its exercise ids in the order they are done.
CREATE TABLE exercises (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, description TEXT NOT NULL, unit TEXT NOT NULL, target INTEGER NOT NULL, pictures TEXT NOT NULL);
CREATE TABLE sessions (_id INTEGER PRIMARY KEY, exercise_ids TEXT NOT NULL);
INSERT INTO exercises VALUES (1, 'Jumping jacks', 'Jump your feet apart while raising your arms overhead, then jump back.', 'reps', 20, 'jumping_jack_1.png,jumping_jack_2.png');
INSERT INTO exercises VALUES (2, 'Squats', 'Feet shoulder-width apart, sit back until your thighs are level, then stand up.', 'reps', 15, 'squat_1.png,squat_2.png');
INSERT INTO exercises VALUES (3, 'Push-ups', 'Hands under your shoulders, lower your chest to the floor and push back up.', 'reps', 10, 'push_up_1.png,push_up_2.png');
INSERT INTO exercises VALUES (4, 'Lunges', 'Step forward and bend both knees to 90 degrees, then step back and switch legs.', 'reps', 12, 'lunge_1.png,lunge_2.png');
INSERT INTO exercises VALUES (5, 'Mountain climbers', 'From a high plank, drive your knees to your chest one after the other, fast.', 'seconds', 30, 'mountain_climber_1.png,mountain_climber_2.png');
INSERT INTO exercises VALUES (6, 'Burpees', 'Squat, kick your feet back to a plank, jump them in and jump up.', 'reps', 8, 'burpee_1.png,burpee_2.png');
INSERT INTO exercises VALUES (7, 'Plank', 'Hold your body straight on your forearms and toes, belly tight.', 'seconds', 30, 'plank_1.png,plank_2.png');
INSERT INTO exercises VALUES (8, 'High knees', 'Run in place, lifting your knees to hip height.', 'seconds', 30, 'high_knees_1.png,high_knees_2.png');
INSERT INTO sessions VALUES (1, '1,2,3');
INSERT INTO sessions VALUES (2, '1,4,7');
INSERT INTO sessions VALUES (3, '8,2,5,3');
INSERT INTO sessions VALUES (4, '1,6,4,7');
INSERT INTO sessions VALUES (5, '5,2,3,8');
INSERT INTO sessions VALUES (6, '1,4,6,5,7');
INSERT INTO sessions VALUES (7, '8,6,2,3,7');
