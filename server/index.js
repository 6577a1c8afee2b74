// The app's Parse backend: parse-server on PostgreSQL, on this machine.
// scripts/backend.sh starts it with DATABASE_URI set and its working folder where the files go.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PARSE_PORT || 1337);

ParseServer.startApp({
  databaseURI: process.env.DATABASE_URI,
  // the app's own keys (globale)
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'chimistachiamando-master',
  serverURL: `http://127.0.0.1:${port}/parse`,
  port,
  host: '127.0.0.1',
  mountPath: '/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  // what the old Android SDK needs: it creates its classes and uploads as an anonymous user
  allowClientClassCreation: true,
  fileUpload: { enableForAnonymousUser: true },
}).catch((e) => {
  console.error(e);
  process.exit(1);
});
