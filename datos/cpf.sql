-- Sample data written for this project (not the text of any law): the schema the app reads, two laws and a few articles.
-- Article names and contents are HTML with every character above 127 as &#N;, as variables.stringToHTMLString writes them.
CREATE TABLE leyes (_id INTEGER PRIMARY KEY, nombre TEXT, abreviatura TEXT, fecha TEXT, emision TEXT);
CREATE TABLE arts (_id INTEGER PRIMARY KEY, idley INTEGER, nombre TEXT, contenido TEXT);
CREATE TABLE dbdatos (version TEXT);
INSERT INTO dbdatos VALUES ('1.5');
INSERT INTO leyes VALUES (1, 'Código Penal Federal', 'CPF', '07/06/2013', '14/08/1931');
INSERT INTO leyes VALUES (2, 'Código Federal de Procedimientos Penales', 'CFPP', 'Sin reforma', '30/08/1934');
INSERT INTO arts VALUES (1, 1, '<b>C&#211;DIGO PENAL FEDERAL</b>', '<p>Texto de muestra. Libro primero, t&#237;tulo preliminar.</p>');
INSERT INTO arts VALUES (2, 1, '<b>Art&#237;culo 1o.-</b>', 'Este c&#243;digo de muestra se aplicar&#225; en toda la Rep&#250;blica a los delitos del orden federal, seg&#250;n lo dispone el texto escrito para probar la aplicaci&#243;n.');
INSERT INTO arts VALUES (3, 1, '<b>Art&#237;culo 2o.-</b>', 'Tambi&#233;n se aplicar&#225; a los delitos iniciados en el extranjero que produzcan efectos en el territorio.');
INSERT INTO arts VALUES (4, 1, '<b>Art&#237;culo 3o.-</b>', 'El robo y el da&#241;o en propiedad ajena se castigan conforme a este texto de muestra.');
INSERT INTO arts VALUES (5, 1, '<b>ART&#205;CULOS TRANSITORIOS</b>', '<p>Primero.- Este c&#243;digo de muestra entra en vigor el d&#237;a de su publicaci&#243;n.</p>');
INSERT INTO arts VALUES (6, 2, '<b>C&#211;DIGO FEDERAL DE PROCEDIMIENTOS PENALES</b>', '<p>Texto de muestra. T&#237;tulo preliminar.</p>');
INSERT INTO arts VALUES (7, 2, '<b>Art&#237;culo 1o.-</b>', 'El procedimiento penal de muestra comprende la averiguaci&#243;n previa y la instrucci&#243;n.');
INSERT INTO arts VALUES (8, 2, '<b>Art&#237;culo 2o.-</b>', 'Compete al Ministerio P&#250;blico la b&#250;squeda de las pruebas del robo y de otros delitos.');
