-- Schema and sample data for util.BibleDatabase, run statement by statement on first open.
-- Book names, abbreviations and chapter counts follow the Catholic canon (73 books; 1-46 Old
-- Testament, 47-73 New Testament). The verse texts are short sample sentences written for this
-- project: plain summaries, not the wording of any published translation.

CREATE TABLE books (
    _id INTEGER PRIMARY KEY,
    nombre TEXT NOT NULL,
    abreviatura TEXT NOT NULL,
    capitulos INTEGER NOT NULL,
    posicion INTEGER NOT NULL
);

CREATE TABLE verses (
    _id INTEGER PRIMARY KEY,
    libro INTEGER NOT NULL,
    capitulo INTEGER NOT NULL,
    numero INTEGER NOT NULL,
    texto TEXT NOT NULL,
    mark INTEGER NOT NULL DEFAULT 0,
    bis INTEGER NOT NULL DEFAULT 0
);

CREATE INDEX verses_place ON verses (libro, capitulo, numero);

-- headings, commentaries and notes are keyed by the book's position (books.posicion)
CREATE TABLE headings (
    _id INTEGER PRIMARY KEY,
    libro INTEGER NOT NULL,
    capitulo INTEGER NOT NULL,
    numero INTEGER NOT NULL,
    texto TEXT NOT NULL
);

CREATE TABLE commentaries (
    _id INTEGER PRIMARY KEY,
    libro INTEGER NOT NULL,
    capitulo INTEGER NOT NULL,
    numero INTEGER NOT NULL,
    texto TEXT NOT NULL
);

CREATE TABLE notes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    libro INTEGER NOT NULL,
    capitulo INTEGER NOT NULL,
    numero INTEGER NOT NULL,
    notas TEXT NOT NULL,
    date TEXT NOT NULL,
    UNIQUE (libro, capitulo, numero)
);

-- _id is the verse id
CREATE TABLE favorites (
    _id INTEGER PRIMARY KEY,
    date TEXT
);

INSERT INTO books (_id, nombre, abreviatura, capitulos, posicion) VALUES
(1, 'Genesis', 'Gen', 50, 1),
(2, 'Exodus', 'Ex', 40, 2),
(3, 'Leviticus', 'Lev', 27, 3),
(4, 'Numbers', 'Num', 36, 4),
(5, 'Deuteronomy', 'Deut', 34, 5),
(6, 'Joshua', 'Josh', 24, 6),
(7, 'Judges', 'Judg', 21, 7),
(8, 'Ruth', 'Ruth', 4, 8),
(9, '1 Samuel', '1 Sam', 31, 9),
(10, '2 Samuel', '2 Sam', 24, 10),
(11, '1 Kings', '1 Kings', 22, 11),
(12, '2 Kings', '2 Kings', 25, 12),
(13, '1 Chronicles', '1 Chron', 29, 13),
(14, '2 Chronicles', '2 Chron', 36, 14),
(15, 'Ezra', 'Ezra', 10, 15),
(16, 'Nehemiah', 'Neh', 13, 16),
(17, 'Tobit', 'Tob', 14, 17),
(18, 'Judith', 'Jud', 16, 18),
(19, 'Esther', 'Esther', 10, 19),
(20, '1 Maccabees', '1 Mac', 16, 20),
(21, '2 Maccabees', '2 Mac', 15, 21),
(22, 'Job', 'Job', 42, 22),
(23, 'Psalms', 'Ps', 150, 23),
(24, 'Proverbs', 'Prov', 31, 24),
(25, 'Ecclesiastes', 'Eccles', 12, 25),
(26, 'Song of Solomon', 'Song', 8, 26),
(27, 'Wisdom', 'Wis', 19, 27),
(28, 'Sirach', 'Sir', 51, 28),
(29, 'Isaiah', 'Is', 66, 29),
(30, 'Jeremiah', 'Jer', 52, 30),
(31, 'Lamentations', 'Lam', 5, 31),
(32, 'Baruch', 'Bar', 6, 32),
(33, 'Ezekiel', 'Ezek', 48, 33),
(34, 'Daniel', 'Dan', 14, 34),
(35, 'Hosea', 'Hos', 14, 35),
(36, 'Joel', 'Joel', 3, 36),
(37, 'Amos', 'Amos', 9, 37),
(38, 'Obadiah', 'Obad', 1, 38),
(39, 'Jonah', 'Jon', 4, 39),
(40, 'Micah', 'Mic', 7, 40),
(41, 'Nahum', 'Nahum', 3, 41),
(42, 'Habakkuk', 'Hab', 3, 42),
(43, 'Zephaniah', 'Zeph', 3, 43),
(44, 'Haggai', 'Hag', 2, 44),
(45, 'Zechariah', 'Zech', 14, 45),
(46, 'Malachi', 'Mal', 4, 46),
(47, 'Matthew', 'Mt', 28, 47),
(48, 'Mark', 'Mk', 16, 48),
(49, 'Luke', 'Lk', 24, 49),
(50, 'John', 'Jn', 21, 50),
(51, 'Acts of the Apostles', 'Acts', 28, 51),
(52, 'Romans', 'Rom', 16, 52),
(53, '1 Corinthians', '1 Cor', 16, 53),
(54, '2 Corinthians', '2 Cor', 13, 54),
(55, 'Galatians', 'Gal', 6, 55),
(56, 'Ephesians', 'Eph', 6, 56),
(57, 'Philippians', 'Phil', 4, 57),
(58, 'Colossians', 'Col', 4, 58),
(59, '1 Thessalonians', '1 Thess', 5, 59),
(60, '2 Thessalonians', '2 Thess', 3, 60),
(61, '1 Timothy', '1 Tim', 6, 61),
(62, '2 Timothy', '2 Tim', 4, 62),
(63, 'Titus', 'Tit', 3, 63),
(64, 'Philemon', 'Philem', 1, 64),
(65, 'Hebrews', 'Heb', 13, 65),
(66, 'James', 'Jas', 5, 66),
(67, '1 Peter', '1 Pet', 5, 67),
(68, '2 Peter', '2 Pet', 3, 68),
(69, '1 John', '1 Jn', 5, 69),
(70, '2 John', '2 Jn', 1, 70),
(71, '3 John', '3 Jn', 1, 71),
(72, 'Jude', 'Jude', 1, 72),
(73, 'Revelation', 'Rev', 22, 73);

-- Sample verses (written for this project). Genesis 1 is the first chapter of the Bible,
-- Malachi 4 the last of the Old Testament, Matthew 1 the first of the New, Revelation 22 the last.
INSERT INTO verses (_id, libro, capitulo, numero, texto, mark, bis) VALUES
(1, 1, 1, 1, 'Sample text: before anything else, God starts to shape the sky and the ground.', 0, 0),
(2, 1, 1, 2, 'Sample text: all is dark, empty and covered by deep water, and God''s breath moves over it.', 0, 0),
(3, 1, 1, 3, 'Sample text: God calls for light, and light shines.', 0, 0),
(4, 1, 1, 4, 'Sample text: God finds the light good and sets it apart from the dark.', 0, 0),
(5, 1, 1, 5, 'Sample text: the light is named day, the dark is named night, and the first day ends.', 0, 0),
(6, 1, 2, 1, 'Sample text: so the sky, the ground and all that fills them are finished.', 0, 0),
(7, 1, 2, 2, 'Sample text: on the seventh day God stops working and rests.', 0, 0),
(8, 1, 2, 3, 'Sample text: God blesses the seventh day and sets it aside as holy.', 0, 1),
(9, 23, 23, 1, 'Sample text: the Lord looks after me like a shepherd, so I lack nothing.', 0, 0),
(10, 23, 23, 2, 'Sample text: he lets me lie in green fields and leads me to calm water.', 0, 0),
(11, 23, 23, 3, 'Sample text: he gives me new strength and guides me on right paths.', 0, 0),
(12, 23, 23, 4, 'Sample text: even in the darkest valley I am not afraid, because he stays with me.', 0, 0),
(13, 46, 4, 1, 'Sample text: a burning day is coming, and pride will not last through it.', 0, 0),
(14, 46, 4, 2, 'Sample text: for those who honour the Lord, justice will rise like the morning sun.', 0, 0),
(15, 47, 1, 1, 'Sample text: here is the family line of Jesus, traced back through David and Abraham.', 0, 1),
(16, 47, 1, 2, 'Sample text: Abraham is the father of Isaac, and Isaac the father of Jacob.', 0, 0),
(17, 47, 5, 1, 'Sample text: seeing the crowds, Jesus goes up the hill and sits, and his followers gather.', 0, 0),
(18, 47, 5, 2, 'Sample text: he begins to teach them.', 0, 0),
(19, 47, 5, 3, 'Sample text: happy are those who know their need of God, for the kingdom is theirs.', 0, 0),
(20, 47, 5, 4, 'Sample text: happy are those who grieve, for they will find comfort.', 0, 0),
(21, 47, 5, 5, 'Sample text: happy are the gentle, for the earth will be given to them.', 0, 0),
(22, 50, 1, 1, 'Sample text: before all things the Word already is, the Word is with God, and the Word is God.', 0, 0),
(23, 50, 1, 2, 'Sample text: from the very start he is with God.', 0, 0),
(24, 50, 1, 3, 'Sample text: everything comes into being through him.', 0, 0),
(25, 50, 1, 4, 'Sample text: in him is life, and that life is a light for everyone.', 0, 0),
(26, 73, 22, 1, 'Sample text: the angel shows me a river of living water, clear as glass, flowing from the throne.', 0, 0),
(27, 73, 22, 2, 'Sample text: on each bank grows the tree of life, with fruit every month and leaves that heal.', 0, 0),
(28, 73, 22, 3, 'Sample text: may the grace of the Lord Jesus be with all.', 0, 0);

INSERT INTO headings (_id, libro, capitulo, numero, texto) VALUES
(1, 1, 1, 1, 'The making of the world'),
(2, 47, 5, 1, 'Teaching on the hill'),
(3, 23, 23, 1, 'The Lord as shepherd');

INSERT INTO commentaries (_id, libro, capitulo, numero, texto) VALUES
(1, 1, 1, 1, '<b>Sample note.</b> The book opens with God at work before anything else exists.'),
(2, 50, 1, 1, '<b>Sample note.</b> The opening of this gospel echoes the first words of <i>Genesis</i>.'),
(3, 47, 5, 3, '<b>Sample note.</b> Each saying of this list starts with the same word.');
